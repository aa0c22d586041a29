/*
 * Holds one list by reference, unchanged, so it can go into an Intent as a single Serializable
 * extra.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.List;

/**
 * 可序列化的路径列表（选择图片后通过Intent传回 "urlList"）
 */
public class SerializableList implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> list;

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
