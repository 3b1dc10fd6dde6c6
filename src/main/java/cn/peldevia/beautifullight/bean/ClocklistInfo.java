/*
 * Plain holder for one alarm row, with public fields and a getter and setter for each.
 * EditClockActivity reads it to fill its widgets when an alarm is edited.
 */
package cn.peldevia.beautifullight.bean;

/**
 * One row of the clocklist table: an alarm's time "HH:mm", on/off ("开"/"关"), colour "#rrggbb" or
 * mode "N.<name>" (at most one of them), and its days as characters of "日一二三四五六".
 */
public class ClocklistInfo {

	/**
	 * The row's database id, used to find the row again when it is updated.
	 */
	public int id;
	public String time;
	public String onoff;
	public String color;
	public String mode;
	public String week;

	/**
	 * The id is handed on as a string, the form the "oldclicktime" extra carries.
	 */
	public String getId() {
		// An id of 12 is returned as "12"; EditClockActivity parses it back with Integer.parseInt.
		return String.valueOf(id);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOnoff() {
		return onoff;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
