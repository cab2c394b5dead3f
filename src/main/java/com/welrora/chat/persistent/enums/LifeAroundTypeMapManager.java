package com.welrora.chat.persistent.enums;

import com.welrora.chat.persistent.bo.LifeAroundModuleBo;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed categories of the feedback form. Each is a LifeAroundModuleBo whose lifearoundName
 * is both the label shown and the "type" sent with the feedback. One instance keeps one list,
 * so every call returns the same entries in the same order.
 */
public class LifeAroundTypeMapManager {

	private static final String[] RESPONSE_TYPES = {"功能建议", "问题反馈", "物业服务", "其他"};

	private static LifeAroundTypeMapManager manager;

	private List<LifeAroundModuleBo> responseDatas;

	private LifeAroundTypeMapManager() {
		responseDatas = new ArrayList<LifeAroundModuleBo>();
		for (String name : RESPONSE_TYPES) {
			LifeAroundModuleBo bo = new LifeAroundModuleBo();
			bo.setLifearoundName(name);
			responseDatas.add(bo);
		}
	}

	public static LifeAroundTypeMapManager Default() {
		if (manager == null) {
			manager = new LifeAroundTypeMapManager();
		}
		return manager;
	}

	public List<LifeAroundModuleBo> getResponseDatas() {
		return responseDatas;
	}
}
