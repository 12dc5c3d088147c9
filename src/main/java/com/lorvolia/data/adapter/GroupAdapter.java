/*
 * Maps page indices to group names and back, so a group selector can drive a paged adapter.
 */
package com.lorvolia.data.adapter;

import java.util.List;

public interface GroupAdapter {
	public int getPositionByGroupName(String groupName);
	public String getGroupNameByPosistion(int pageIndex);
	public List<String> getGroupNames();
}
