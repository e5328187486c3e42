/*
 * Computes the day of the week of a month's first day from year arithmetic and a per-month table,
 * giving a value from 0 to 6 for non-negative years.
 */
package mobi.evmeria.lovetracker.utils;

public class DateFormatUtil {

	public static int getFirstDayOfWeek(int year,int month)
	{
		return getWeekFromYMD(year, month, 1);
	}
	
	/*根据年月日计算该天是星期几并且返回*/
	private static int getWeekFromYMD(int year,int month,int day)
	{
		int y,c;
		int w = 0;

		int[] r = new int[13];
		r[0]=0;  r[1]=0;	r[2]=3;	 r[3]=3;
		r[4]=6;  r[5]=1; r[6]=4;  r[7]=6;
		r[8]=2;  r[9]=5;  r[10]=0; r[11]=3;
		r[12]=5;

		c=6;
		y=year;
		// In a leap year, January and February use 5 instead of 6.
		if( ((y%4==0) && (y%100!=0)) || ((y%400==0)) )
		if(month<3){
			c=5;
		}
		w=(y%400%4+y%400-y%4+y%400/4-y%400/100+r[month]+day+c)%7;
		return w;
	}

	
}
