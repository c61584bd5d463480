package com.syvanix.adatamanagerv03;

import android.text.InputType;

/**
 * Maps data type names, in English or Chinese, to numeric ids and to the string resources that
 * display them.
 */
public class DataTypeCode {
	public static final int ID_DEF_DATETIME = 100;
	public static final int ID_DEF_DATE = 101;
	public static final int ID_DEF_TIME = 102;
	
	private static final int ID_autoid = 1;
	private static final int ID_string = 2;
	private static final int ID_integer = 3;
	private static final int ID_float = 4;
	private static final int ID_double = 5;
	private static final int ID_date = 6;
	private static final int ID_time = 7;
	private static final int ID_datetime = 8;
	private static final int ID_boolean = 9;

	private static DataTypeCode dtcode = null;

	private DataTypeCode(){  };


	/**
	 * Created on first call; every other member is static and does not need the instance.
	 */
	public static DataTypeCode getInstance(){

		if (dtcode == null){
			dtcode = new DataTypeCode();  
		}
		return dtcode;
	} 


	/**
	 * Convert the data type of simple name of string to the data type id of integer.
	 * @param value  the string of data type name in English or Chinese language
	 * @return the id of data type in integer
	 */
	public static int getCodeIdByValue(String value){
		// Names must match exactly, case included. Unknown names give -1, and a null value throws.
		int i;
		if(value.equals("auto_increasing_id") || value.equals("自动递增号")) i = ID_autoid;
		else if(value.equals("String") || value.equals("文本")) i = ID_string;
		else if(value.equals("Boolean") || value.equals("是/否")) i = ID_boolean;
		else if(value.equals("Integer") || value.equals("整数")) i = ID_integer;
		else if(value.equals("Float") || value.equals("浮点数")) i = ID_float;
		else if(value.equals("Double") || value.equals("双精度")) i = ID_double;
		else if(value.equals("Date") || value.equals("日期")) i = ID_date;
		else if(value.equals("Time") || value.equals("时间")) i = ID_time;
		else if(value.equals("DateTime") || value.equals("日期和时间")) i = ID_datetime;
		else i = -1;
		return i;
	}



	/**
	 * Unknown codes give -1.
	 */
	public static int getRIdbyCode(int code){
		int i;
		switch(code){
		case(ID_autoid):i = R.string.it_autoid; break;
		case(ID_boolean):i = R.string.it_boolean; break;
		case(ID_string):i = R.string.it_string; break;
		case(ID_integer):i = R.string.it_integer; break;
		case(ID_float):i = R.string.it_float; break;
		case(ID_double):i = R.string.it_double; break;
		case(ID_date):i = R.string.it_date; break;
		case(ID_time):i = R.string.it_time; break;
		case(ID_datetime):i = R.string.it_datetime; break;
		default:i = -1; break;
		}
		return i;
	}
	/**
	 * Inverse of getRIdbyCode, but returned as text: for every code 1 to 9,
	 * getTypeCode(getRIdbyCode(c)) equals String.valueOf(c). Unknown ids give "-1". Switching on
	 * R.string ids compiles only while they are final constants, which is not the case in an
	 * Android library module.
	 */
	public static String getTypeCode(int rid){
		int ret;
		switch(rid){
		case(R.string.it_autoid): ret=ID_autoid; break;
		case(R.string.it_boolean): ret=ID_boolean; break;
		case(R.string.it_string): ret=ID_string; break;
		case(R.string.it_integer): ret=ID_integer; break;
		case(R.string.it_float): ret=ID_float; break;
		case(R.string.it_double): ret=ID_double; break;
		case(R.string.it_date): ret=ID_date; break;
		case(R.string.it_time): ret=ID_time; break;
		case(R.string.it_datetime): ret=ID_datetime; break;
		default:ret=-1; break;
		}
		return String.valueOf(ret);
	}

	/**
	 * According to the data type of string, give the id number of default value configuration.
	 * @param value  the string of data type name 
	 * @return the default value configuration id in integer
	 */
	public static int OnDefaultValue(String value){

		// Unknown names fall back to TYPE_CLASS_TEXT, the value shared by String and Boolean.
		int i;
		if(value.equals("auto_increasing_id") || value.equals("自动递增号")) i = 0;
		else if(value.equals("String") || value.equals("文本")) i = InputType.TYPE_CLASS_TEXT;
		else if(value.equals("Boolean") || value.equals("是/否")) i = InputType.TYPE_CLASS_TEXT;
		else if(value.equals("Integer") || value.equals("整数")) i = InputType.TYPE_CLASS_NUMBER;
		else if(value.equals("Float") || value.equals("浮点数")) i = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if(value.equals("Double") || value.equals("双精度")) i = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if(value.equals("Date") || value.equals("日期")) i = 0;
		else if(value.equals("Time") || value.equals("时间")) i = 0;
		else if(value.equals("DateTime") || value.equals("日期和时间")) i = 0;
		else i = InputType.TYPE_CLASS_TEXT;

		return i;
	}
}
