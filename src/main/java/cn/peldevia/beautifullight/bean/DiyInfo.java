/*
 * Plain holder for one record with an id, a mode name, a mode type, a speed and sixteen strings
 * co1 to co16. Every field is public and also has a getter and setter, so both paths read and
 * write the same value, and toString renders all twenty fields. The fields line up with the
 * diylist columns in DatabaseDBOpenHelper, except that diyspeed is declared varchar(5) there while
 * mode_speed here is an int.
 */
package cn.peldevia.beautifullight.bean;

public class DiyInfo {

	public int id;
	public String mode_name;
	public String mode_type;
	public int mode_speed;
	public String co1;
	public String co2;
	public String co3;
	public String co4;
	public String co5;
	public String co6;
	public String co7;
	public String co8;
	public String co9;
	public String co10;
	public String co11;
	public String co12;
	public String co13;
	public String co14;
	public String co15;
	public String co16;

	/**
	 * Leaves id and mode_speed at 0 and every string field null; the values are filled in
	 * afterwards through the setters or the public fields.
	 */
	public DiyInfo() {
		super();
	}

	/**
	 * Takes all twenty values by position; sixteen of them are consecutive Strings, so swapping
	 * two of those arguments still compiles and silently stores them in the wrong slots.
	 */
	public DiyInfo(int id, String mode_name, String mode_type,
			int mode_speed, String co1, String co2, String co3, String co4,
			String co5, String co6, String co7, String co8, String co9,
			String co10, String co11, String co12, String co13, String co14,
			String co15, String co16) {
		super();
		this.id = id;
		this.mode_name = mode_name;
		this.mode_type = mode_type;
		this.mode_speed = mode_speed;
		// Each co value is stored exactly as passed, so null or empty strings pass through
		// unchanged.
		this.co1 = co1;
		this.co2 = co2;
		this.co3 = co3;
		this.co4 = co4;
		this.co5 = co5;
		this.co6 = co6;
		this.co7 = co7;
		this.co8 = co8;
		this.co9 = co9;
		this.co10 = co10;
		this.co11 = co11;
		this.co12 = co12;
		this.co13 = co13;
		this.co14 = co14;
		this.co15 = co15;
		this.co16 = co16;
	}

	/**
	 * The getters and setters only read or assign the matching public field with no validation;
	 * any value, including null, is accepted.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMode_name() {
		return mode_name;
	}

	public void setMode_name(String mode_name) {
		this.mode_name = mode_name;
	}

	public String getMode_type() {
		return mode_type;
	}

	public void setMode_type(String mode_type) {
		this.mode_type = mode_type;
	}

	public int getMode_speed() {
		return mode_speed;
	}

	public void setMode_speed(int mode_speed) {
		this.mode_speed = mode_speed;
	}

	public String getCo1() {
		return co1;
	}

	public void setCo1(String co1) {
		this.co1 = co1;
	}

	public String getCo2() {
		return co2;
	}

	public void setCo2(String co2) {
		this.co2 = co2;
	}

	public String getCo3() {
		return co3;
	}

	public void setCo3(String co3) {
		this.co3 = co3;
	}

	public String getCo4() {
		return co4;
	}

	public void setCo4(String co4) {
		this.co4 = co4;
	}

	public String getCo5() {
		return co5;
	}

	public void setCo5(String co5) {
		this.co5 = co5;
	}

	public String getCo6() {
		return co6;
	}

	public void setCo6(String co6) {
		this.co6 = co6;
	}

	public String getCo7() {
		return co7;
	}

	public void setCo7(String co7) {
		this.co7 = co7;
	}

	public String getCo8() {
		return co8;
	}

	public void setCo8(String co8) {
		this.co8 = co8;
	}

	public String getCo9() {
		return co9;
	}

	public void setCo9(String co9) {
		this.co9 = co9;
	}

	public String getCo10() {
		return co10;
	}

	public void setCo10(String co10) {
		this.co10 = co10;
	}

	public String getCo11() {
		return co11;
	}

	public void setCo11(String co11) {
		this.co11 = co11;
	}

	public String getCo12() {
		return co12;
	}

	public void setCo12(String co12) {
		this.co12 = co12;
	}

	public String getCo13() {
		return co13;
	}

	public void setCo13(String co13) {
		this.co13 = co13;
	}

	public String getCo14() {
		return co14;
	}

	public void setCo14(String co14) {
		this.co14 = co14;
	}

	public String getCo15() {
		return co15;
	}

	public void setCo15(String co15) {
		this.co15 = co15;
	}

	public String getCo16() {
		return co16;
	}

	public void setCo16(String co16) {
		this.co16 = co16;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the word null and mode_speed as its decimal
		// value, for example mode_speed 5 gives mode_speed=5.
		return "DiyInfo [id=" + id + ", mode_name=" + mode_name
				+ ", mode_type=" + mode_type + ", mode_speed=" + mode_speed
				+ ", co1=" + co1 + ", co2=" + co2 + ", co3=" + co3 + ", co4="
				+ co4 + ", co5=" + co5 + ", co6=" + co6 + ", co7=" + co7
				+ ", co8=" + co8 + ", co9=" + co9 + ", co10=" + co10
				+ ", co11=" + co11 + ", co12=" + co12 + ", co13=" + co13
				+ ", co14=" + co14 + ", co15=" + co15 + ", co16=" + co16 + "]";
	}

}
