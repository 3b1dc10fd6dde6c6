/*
 * Plain holder for one lamp stored in a group, with its own id, the owning group's id, its name
 * and its address.
 */
package cn.peldevia.beautifullight.bean;

/**
 * One row of the groupchild table: a lamp stored in a group, by name and Bluetooth address.
 */
public class GroupChildInfo {

	public int childid;
	public String childname;
	/**
	 * The id of the group this lamp was stored under.
	 */
	public int groupid;
	public String address;

	public int getChildid() {
		return childid;
	}

	public void setChildid(int childid) {
		this.childid = childid;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
