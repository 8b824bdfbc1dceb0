package com.zallania.jalsatec.interfaces;

public interface ServiceListReqListener {
}
