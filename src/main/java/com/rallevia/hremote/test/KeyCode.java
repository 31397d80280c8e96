/*
 * Maps a tapped control-page button to the three-character key code sent for it and to a readable
 * key name. Both methods switch on the view's resource id and cover TV, set-top box,
 * air-conditioner and camera buttons. Any other id falls to default and yields an empty string, so
 * callers get "" instead of null and must check for it. The two switches are separate, so a new
 * button needs a case in each.
 */
package com.rallevia.hremote.test;

import android.view.View;

import com.rallevia.hremote.R;

/**
 * 为设备控制页面的按钮，设置特定点击事件响应时需要的代码
 */
public class KeyCode {
	
	/** 根据控件ID获取发送的按键的“码” */
	public static String getKeyCode (View v) {
		// Starts empty so an unlisted id returns "" rather than null.
		String tmp = "";
		
		// Every code starts with a character shared by its device group: 0 for TV, 2 for set-top
		// box, 1 for air conditioner and 3 for camera.
		switch (v.getId()) {
		/* 电视 */
		case R.id.btn_tv_power:
			tmp = "000";
			break;
		case R.id.btn_tv_avtv:
			tmp = "001";
			break;
		case R.id.btn_tv_mute:
			tmp = "006";
			break;
		case R.id.btn_tv_voladd:
			tmp = "002";
			break;
		case R.id.btn_tv_voldesc:
			tmp = "003";
			break;
		case R.id.btn_tv_chadd:
			tmp = "004";
			break;
		case R.id.btn_tv_chdesc:
			tmp = "005";
			break;
			
		// TV digits 1 to 9 take consecutive hexadecimal values 00B to 013, with 0 placed just
		// before them at 00A; for example btn_tv_5 gives 00F and btn_tv_6 gives 010.
		case R.id.btn_tv_1:
			tmp = "00B";
			break;
		case R.id.btn_tv_2:
			tmp = "00C";
			break;
		case R.id.btn_tv_3:
			tmp = "00D";
			break;
		case R.id.btn_tv_4:
			tmp = "00E";
			break;
		case R.id.btn_tv_5:
			tmp = "00F";
			break;
		case R.id.btn_tv_6:
			tmp = "010";
			break;
		case R.id.btn_tv_7:
			tmp = "011";
			break;
		case R.id.btn_tv_8:
			tmp = "012";
			break;
		case R.id.btn_tv_9:
			tmp = "013";
			break;
		case R.id.btn_tv_clear:
			tmp = "014";
			break;
		case R.id.btn_tv_0:
			tmp = "00A";
			break;
		case R.id.btn_tv_turn:
			tmp = "01B";
			break;
		case R.id.btn_tv_back:
			tmp = "02A";
			break;
		case R.id.btn_tv_menu:
			tmp = "015";
			break;
		case R.id.btn_tv_out:
			tmp = "02B";
			break;
			
		// The direction keys run 016 to 019 in the order up, down, left, right, with ok at 01A.
		case R.id.btn_tv_up:
			tmp = "016";
			break;
		case R.id.btn_tv_left:
			tmp = "018";
			break;
		case R.id.btn_tv_ok:
			tmp = "01A";
			break;
		case R.id.btn_tv_right:
			tmp = "019";
			break;
		case R.id.btn_tv_down:
			tmp = "017";
			break;
			
		case R.id.btn_tv_home:
			tmp = "02C";
			break;
			
		/* 机顶盒 */
		case R.id.btn_box_power:
			tmp = "20C";
			break;
		case R.id.btn_box_up:
			tmp = "211";
			break;
		case R.id.btn_box_left:
			tmp = "213";
			break;
		case R.id.btn_bestv_home:
			tmp = "22E";
			break;
		// btn_box_ok2 and btn_box_ok further down both return 215, so the two OK buttons send the
		// same key.
		case R.id.btn_box_ok2:
			tmp = "215";
			break;
		case R.id.btn_box_down:
			tmp = "212";
			break;
		case R.id.btn_box_right:
			tmp = "214";
			break;
		case R.id.btn_box_back:
			tmp = "21C";
			break;
		case R.id.btn_box_voldesc:
			tmp = "210";
			break;
		case R.id.btn_box_voladd:
			tmp = "20F";
			break;
		
		// Box digits run 1 to 9 as 200 to 208 and then 0 at 209, the reverse of the TV where 0
		// comes first; the star and jing keys follow at 20A and 20B.
		case R.id.btn_box_1:
			tmp = "200";
			break;
		case R.id.btn_box_2:
			tmp = "201";
			break;
		case R.id.btn_box_3:
			tmp = "202";
			break;
		case R.id.btn_box_4:
			tmp = "203";
			break;
		case R.id.btn_box_5:
			tmp = "204";
			break;
		case R.id.btn_box_6:
			tmp = "205";
			break;
		case R.id.btn_box_7:
			tmp = "206";
			break;
		case R.id.btn_box_8:
			tmp = "207";
			break;
		case R.id.btn_box_9:
			tmp = "208";
			break;
		case R.id.btn_bestv_star:
			tmp = "20A";
			break;
		case R.id.btn_box_0:
			tmp = "209";
			break;
		case R.id.btn_bestv_jing:
			tmp = "20B";
			break;
		
		case R.id.btn_box_mute:
			tmp = "221";
			break;
		case R.id.btn_box_chadd:
			tmp = "20D";
			break;
		case R.id.btn_box_chdesc:
			tmp = "20E";
			break;
		case R.id.btn_box_ok:
			tmp = "215";
			break;
		case R.id.btn_box_turn:
			tmp = "22C";
			break;
		case R.id.btn_box_menu:
			tmp = "217";
			break;
		case R.id.btn_box_out:
			tmp = "216";
			break;
			
		/* 空调 */
		case R.id.btn_ac_power:
			// Air-conditioner codes run 100 to 106 in order except that wind gets 106 and autowind
			// 105.
			tmp = "100";
			break;
		case R.id.btn_ac_mode:
			tmp = "101";
			break;
		case R.id.btn_ac_tmpadd:
			tmp = "102";
			break;
		case R.id.btn_ac_tmpdesc:
			tmp = "103";
			break;
		case R.id.btn_ac_speed:
			tmp = "104";
			break;
		case R.id.btn_ac_wind:
			tmp = "106";
			break;
		case R.id.btn_ac_autowind:
			tmp = "105";
			break;
			
		/* 相机 */
		case R.id.btn_dslr_takepicture:
			// The camera has a single button, so its group holds one code.
			tmp = "300";
			break;
			
		default:
			break;
		}
		
		return tmp;
	}
	/**
	 * Returns the label for each button id listed below, again "" for ids not listed. Labels
	 * repeat across devices, so "power" alone does not tell TV, box and air conditioner apart;
	 * callers needing that must use the code.
	 */
	public static String getKeyName (View v) {
		String tmp = "";
		
		// Cases follow getKeyCode's order group by group, which makes the two switches easy to
		// compare line by line.
		switch (v.getId()) {
		/* 电视 */
		case R.id.btn_tv_power:
			tmp = "power";
			break;
		case R.id.btn_tv_avtv:
			tmp = "av/tv";
			break;
		case R.id.btn_tv_mute:
			tmp = "mute";
			break;
		case R.id.btn_tv_voladd:
			tmp = "vol+";
			break;
		case R.id.btn_tv_voldesc:
			tmp = "vol-";
			break;
		case R.id.btn_tv_chadd:
			tmp = "ch+";
			break;
		case R.id.btn_tv_chdesc:
			tmp = "ch-";
			break;
			
		case R.id.btn_tv_1:
			tmp = "1";
			break;
		case R.id.btn_tv_2:
			tmp = "2";
			break;
		case R.id.btn_tv_3:
			tmp = "3";
			break;
		case R.id.btn_tv_4:
			tmp = "4";
			break;
		case R.id.btn_tv_5:
			tmp = "5";
			break;
		case R.id.btn_tv_6:
			tmp = "6";
			break;
		case R.id.btn_tv_7:
			tmp = "7";
			break;
		case R.id.btn_tv_8:
			tmp = "8";
			break;
		case R.id.btn_tv_9:
			tmp = "9";
			break;
		case R.id.btn_tv_clear:
			tmp = "clear";
			break;
		case R.id.btn_tv_0:
			tmp = "0";
			break;
		case R.id.btn_tv_turn:
			tmp = "turn";
			break;
		case R.id.btn_tv_back:
			tmp = "back";
			break;
		case R.id.btn_tv_menu:
			tmp = "menu";
			break;
		case R.id.btn_tv_out:
			tmp = "out";
			break;
			
		case R.id.btn_tv_up:
			tmp = "up";
			break;
		case R.id.btn_tv_left:
			tmp = "left";
			break;
		case R.id.btn_tv_ok:
			tmp = "ok";
			break;
		case R.id.btn_tv_right:
			tmp = "right";
			break;
		case R.id.btn_tv_down:
			tmp = "down";
			break;
			
		case R.id.btn_tv_home:
			tmp = "home";
			break;
			
		/* 机顶盒 */
		case R.id.btn_box_power:
			tmp = "power";
			break;
		case R.id.btn_box_up:
			tmp = "up";
			break;
		case R.id.btn_box_left:
			tmp = "left";
			break;
		case R.id.btn_box_ok2:
			tmp = "ok";
			break;
		case R.id.btn_box_down:
			tmp = "down";
			break;
		case R.id.btn_box_right:
			tmp = "right";
			break;
		case R.id.btn_box_back:
			tmp = "back";
			break;
		case R.id.btn_box_voldesc:
			tmp = "vol-";
			break;
		case R.id.btn_box_voladd:
			tmp = "vol+";
			break;
		
		case R.id.btn_box_1:
			tmp = "1";
			break;
		case R.id.btn_box_2:
			tmp = "2";
			break;
		case R.id.btn_box_3:
			tmp = "3";
			break;
		case R.id.btn_box_4:
			tmp = "4";
			break;
		case R.id.btn_box_5:
			tmp = "5";
			break;
		case R.id.btn_box_6:
			tmp = "6";
			break;
		case R.id.btn_box_7:
			tmp = "7";
			break;
		case R.id.btn_box_8:
			tmp = "8";
			break;
		case R.id.btn_box_9:
			tmp = "9";
			break;
		case R.id.btn_bestv_star:
			// The star and jing buttons are labelled with the symbols "*" and "#".
			tmp = "*";
			break;
		case R.id.btn_box_0:
			tmp = "0";
			break;
		case R.id.btn_bestv_jing:
			tmp = "#";
			break;
		
		case R.id.btn_box_mute:
			tmp = "mute";
			break;
		case R.id.btn_box_chadd:
			tmp = "ch+";
			break;
		case R.id.btn_box_chdesc:
			tmp = "ch-";
			break;
		// Like its code, the label of btn_box_ok matches btn_box_ok2's "ok".
		case R.id.btn_box_ok:
			tmp = "ok";
			break;
		case R.id.btn_box_turn:
			tmp = "turn";
			break;
		case R.id.btn_box_menu:
			tmp = "menu";
			break;
		case R.id.btn_box_out:
			tmp = "out";
			break;
			
		/* 空调 */
		case R.id.btn_ac_power:
			tmp = "power";
			break;
		case R.id.btn_ac_mode:
			tmp = "mode";
			break;
		case R.id.btn_ac_tmpadd:
			tmp = "tmp+";
			break;
		case R.id.btn_ac_tmpdesc:
			tmp = "tmp-";
			break;
		case R.id.btn_ac_speed:
			tmp = "speed";
			break;
		case R.id.btn_ac_wind:
			tmp = "wind";
			break;
		case R.id.btn_ac_autowind:
			// The only label written in mixed case.
			tmp = "autoWind";
			break;
			
		/* 相机 */
		case R.id.btn_dslr_takepicture:
			tmp = "takepicture";
			break;
			
		// Unlisted ids leave the empty string in place.
		default:
			break;
		}
		
		return tmp;
	}
}
