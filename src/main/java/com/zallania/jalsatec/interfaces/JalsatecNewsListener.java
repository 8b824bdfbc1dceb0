package com.zallania.jalsatec.interfaces;

import com.zallania.jalsatec.entity.NewsEntity;

import java.util.List;

/**
 * Told of news that arrived and of the ids of news that were deleted.
 */
public interface JalsatecNewsListener {

	void onUpdate(List<NewsEntity> news, List<String> deleteIds);
}
