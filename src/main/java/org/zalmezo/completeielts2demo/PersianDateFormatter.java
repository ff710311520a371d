/*
 * Converts a Calendar's Gregorian date to a Solar Hijri year, month and day using month-offset
 * tables and day arithmetic, then prefixes a day-of-week name. format is the public entry point:
 * it calls formatJalali and, if that throws, builds the same layout from the Gregorian fields.
 * Numbers are not zero-padded, e.g. name, separator, "1402/1/1".
 */
package org.zalmezo.completeielts2demo;

import java.util.Calendar;

public class PersianDateFormatter {
	
	private String formatJalali(Calendar cal,String separator){
		String retVal = "";
		
		int gy = cal.get(Calendar.YEAR);
		// Years below 1900 are treated as offsets from 1900, so 123 becomes 2023.
		if(gy < 1900) gy = gy + 1900;
		int gm = cal.get(Calendar.MONTH) + 1;
		int gd = cal.get(Calendar.DAY_OF_MONTH);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		
 		int jy, jm, jd;
		
		// Day counts before each month starts, for ordinary years and for years divisible by four.
		int[] gdm0 = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
		int[] gdm1 = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };
		int day_gy_no_leap;
		int leap;
		if((gy % 4) != 0){
			day_gy_no_leap = gdm0[gm - 1] + gd;
		}else{
			day_gy_no_leap = gdm1[gm - 1] + gd;
		}
		if((gy % 4) != 0){
			// Dates up to day 79 fall in the previous Persian year's last three months, e.g. 1
			// January 2023 is day 1, plus 10 gives 11, so 1401/10/11.
			if(day_gy_no_leap <= 79){
				leap = ((gy > 1996) && (gy % 4 == 1)) ? 11 : 10;
				jy = gy - 622;
				day_gy_no_leap = day_gy_no_leap + leap;
				jm = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap / 30) + 10 : (day_gy_no_leap / 30) + 9;
				jd = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap % 30) : (day_gy_no_leap >= 30 ? 30 : 30);
				
			}else{
				// Later dates count from day 80; the first 186 days form six 31-day months, e.g.
				// 21 March 2023 is day 80, giving 1 and so 1402/1/1, while 23 September is day
				// 266, giving 187, then 1 past 186, so 1402/7/1.
				day_gy_no_leap = day_gy_no_leap - 79;
				
				if(day_gy_no_leap > 186){
					jy = gy - 621;
					day_gy_no_leap = day_gy_no_leap - 186;
					jm = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap / 30) + 7 : (day_gy_no_leap / 30) + 6;
					jd = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap % 30) : (day_gy_no_leap >= 30 ? 30 : 30);
					
				}else{
					jy = gy - 621;
					jm = ((day_gy_no_leap % 31) != 0) ? (day_gy_no_leap / 31) + 1 : (day_gy_no_leap / 31);
					jd = ((day_gy_no_leap % 31) != 0) ? (day_gy_no_leap % 31) : (day_gy_no_leap >= 31 ? 31 : 31);
				}
			}
		}else{
			// Years divisible by four use the second table, with a cutoff of 80 before 1996 and 79
			// from then on.
			if(day_gy_no_leap <= (gy < 1996 ? 80 : 79)){
				jy = gy - 622;
				day_gy_no_leap = day_gy_no_leap + 10;
				jm = (day_gy_no_leap % 30) != 0 ? (day_gy_no_leap / 30) + 10 : (day_gy_no_leap / 30) + 9;
				jd = (day_gy_no_leap % 30) != 0 ? (day_gy_no_leap % 30) : (day_gy_no_leap >= 30 ? 30 : 30);
				
			}else{
				day_gy_no_leap = day_gy_no_leap - (gy < 1996 ? 80 : 79);
				
				if(day_gy_no_leap > 186){
					jy = gy - 621;
					day_gy_no_leap = day_gy_no_leap - 186;
					jm = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap / 30) + 7 : (day_gy_no_leap / 30) + 6;
					jd = ((day_gy_no_leap % 30) != 0) ? (day_gy_no_leap % 30) : (day_gy_no_leap >= 30 ? 30 : 30);
					
				}else{
					jy = gy - 621;
					jm = ((day_gy_no_leap % 31) != 0) ? (day_gy_no_leap / 31) + 1 : (day_gy_no_leap / 31);
					jd = ((day_gy_no_leap % 31) != 0) ? (day_gy_no_leap % 31) : (day_gy_no_leap >= 31 ? 31 : 31);
				}
			}
		}
		
		
		String dayName = "";
		// Maps Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to fixed name strings.
		switch (day) {
			case 1:
				dayName = "\u06cc\u06a9\u0634\u0646\u0628\u0647";
				break;
			case 2:
				dayName = "\u062f\u0648\u0634\u0646\u0628\u0647";
				break;
			case 3:
				dayName = "\u0633\u0647 \u0634\u0646\u0628\u0647";
				break;
			case 4:
				dayName = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
				break;
				
			case 5:
				dayName = "\u067e\u0646\u062c \u0634\u0646\u0628\u0647";
				break;
			case 6:
				dayName = "\u062c\u0645\u0639\u0647";
				break;
			case 7:
				dayName = "\u0634\u0646\u0628\u0647";
				break;
		}
		switch(jm){
			default:
				retVal = dayName + separator + String.valueOf(jy)+"/"+String.valueOf(jm)+"/"+String.valueOf(jd);
				break;
		}
		return retVal;
	}
	
	public String format(Calendar cal,String separator){
		String date;
		try {
			date = formatJalali(cal, separator);
		} catch (Exception  e) {
			int day = cal.get(Calendar.DAY_OF_WEEK);
			// Starts with the same string the day 7 case uses above, so a day with no case here
			// keeps it.
			String dayName = "\u0634\u0646\u0628\u0647";
			switch (day) {
				case 1:
					dayName = "\u06cc\u06a9\u0634\u0646\u0628\u0647";
					break;
				case 2:
					dayName = "\u062f\u0648\u0634\u0646\u0628\u0647";
					break;
				case 3:
					dayName = "\u0633\u0647 \u0634\u0646\u0628\u0647";
					break;
				case 4:
					dayName = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
					break;
					
				case 5:
					dayName = "\u067e\u0646\u062c\u0634\u0646\u0628\u0647";
					break;
				case 6:
					dayName = "\u062c\u0645\u0639\u0647";
					break;
			}

			date = dayName+separator+String.valueOf(cal.get(Calendar.YEAR))+"/"+String.valueOf(cal.get(Calendar.MONTH) + 1)+"/"+String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		}
		return date;
	}
	
	
}
