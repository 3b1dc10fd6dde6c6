/*
 * Plain holder for one group row: its id and its name.
 */
package cn.peldevia.beautifullight.bean;

/**
 * One row of the groupparent table: a group's id and name.
 */
public class GroupParentInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
