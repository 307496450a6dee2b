/*
 * Formats a positive millisecond span as "H:MM:SS", prefixed by "N day" or "N days" once it
 * reaches 24 hours; zero or negative spans give null.
 */
package com.valdavio.sunwaylifestyle;

public class DaysDifference {

	long timeDiffInMillis;
	
	public DaysDifference (long timeDiffInMillis) {
		this.timeDiffInMillis = timeDiffInMillis;
	}
	
	public String GetDaysDifference() {
		
		int days;
		int hours;
		int minutes;
		int seconds;
		String time = null;
		

		if (timeDiffInMillis > 0) {
			
			int totalSeconds = (int) (timeDiffInMillis / 1000);
			hours = (totalSeconds / 3600);
			minutes = (totalSeconds % 3600) /60;
			seconds = (totalSeconds % 3600) %60;
			days = (totalSeconds / 3600)/24;
			
			if (days > 0) {
				
				if (days < 2) {
					// Example: 90061000 ms is 90061 s, so hours 25, minutes 1, seconds 1, days 1,
					// giving "1 day 1:01:01".
					time = days + " day " +  String.format("%01d:%02d:%02d", hours - (24*days), minutes, seconds);
				}
				else {
					time = days + " days " + String.format("%01d:%02d:%02d", hours - (24*days), minutes, seconds);
				}
			}
			else {
				time = String.format("%01d:%02d:%02d", hours, minutes, seconds);
			}
		}
		
		return time;
	}
}
