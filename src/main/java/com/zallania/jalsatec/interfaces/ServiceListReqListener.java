package com.zallania.jalsatec.interfaces;

import com.zallania.jalsatec.entity.MySubscribService;

import java.util.List;

public interface ServiceListReqListener {

	void onServiceListRes(List<MySubscribService> services);
}
