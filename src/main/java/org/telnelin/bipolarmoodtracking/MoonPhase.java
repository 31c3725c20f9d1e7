package org.telnelin.bipolarmoodtracking;

import java.util.Calendar;
import java.util.Date;

/**
 * Computes the moon's phase for a Calendar in two ways. phase() gives signed illumination from a
 * Julian date. computePhaseIndex gives a 0 to 7 index from the epact.
 */
public class MoonPhase {
	
	  private double _moonAgeAsDays;

	  public static final double MY_PI = Math.PI;
	  public static final double MY_TWO_PI = 2 * MY_PI;
		  
	  /* The following functions are needed to calculate the moon phase:
	   */
	  public static int SGN(double x)
	  {
	    return (x < 0) ? -1 : ((x > 0) ? 1 : 0);
	  }

	  public static double FIXANGLE(double a)
	  {
	    // Normalises to [0, 360), negatives included. For example, -30 gives 330 and 725 gives 5.
	    return (a) - 360.0 * (Math.floor((a) / 360.0));
	  }

	  public static double TORAD(double d)
	  {
	    return ((d) * 0.01745329251994329444);
	  }

	  public static double TODEG(double d)
	  {
	    return ((d)  * 57.29577951308232163463);
	  }

	  public int getCurrentTimeZone() {
	     return 1;
	  }

	  public static double atan(double xval)
	  /*      This function returns the arc-tangent of a user-
	   * supplied value x using an approximation formula.
	   */
	  {
		 int a = 1,b = 0,c = 0; 	 
		 if(xval<0){
			 xval=-xval;a=0;  
		 }
		 if(xval>1){
			 xval=(1/xval);b=1;
		 }
		 
	    /* ----------------------------------------------------------- *
	     *  If the modulus of the tangent is greater than one, its     *
	     *  reciprocal is used.                                        *
	     * ----------------------------------------------------------- */

	   while(xval>(MY_PI/12.0)){
		
	        // Each pass applies tan(t - 30°) = (√3·tan t - 1)/(tan t + √3). This lowers the angle
	        // by π/6 until the argument is small enough for the polynomial, and c counts the
	        // passes.
	        xval = ((xval*1.7320508075688772) - 1)*(1/(xval + 1.7320508075688772));
	        c=c+1;
	   }
	   double xsq=(xval*xval);
	   xval=((0.55913709/(1.4087812 + xsq)) + 0.60310579 - (0.05160454*xsq))*xval;

	    while(c>0){
	        // Adds back π/6 for each reduction pass.
	        xval=(xval + (MY_PI/6.0));
	        c=c-1;
	    }
	    

	    // Undoes the reciprocal step, using atan(x) = π/2 - atan(1/x) for x > 0.
	    if(b==1) xval=((MY_PI/2) - xval);
	    if(a==0) xval=-xval;

	    return xval;
	  }

		  public static final long   RC_MIN_BCE_TO_1_CE   	= 1721424;

		  /* Gregorian reform: year, month, first and last skipped day */
		  public static final int greg[]={1582,10,5,14};
		  
		  public static final double KEPLER_EPSILON=0.000001;
		  /**
		   * Julian date of the 1980 epoch to which the solar and lunar constants below refer.
		   */
		  public static final double EPOCH=2444238.5;
		  public static final double ECCENT_EARTH_ORBIT= .016718;
		  public static final double SUN_ELONG_EPOCH=278.83354;
		  public static final double SUN_ELONG_PERIGEE=282.596403;
		  public static final double MOON_MEAN_LONGITUDE_EPOCH=64.975464;
		  public static final double MOON_MEAN_LONGITUDE_PERIGREE=349.383063;
		  /**
		   * Mean synodic month in days. It converts the phase angle D into a moon age.
		   */
		  public static final  double SYNMONTH=29.53058868;
		  public static final boolean orthodox_calendar=false;
		  public static final int YEAR=0,MONTH=1,FIRST_DAY=2,LAST_DAY=3;
		  public static final int DAY_LAST=365;

		  /**
		   * Days before each month in a non-leap year, indexed from 0 = January. For example,
		   * mvec[2] (March) = 59.
		   */
		  public static final int mvec[]=
		  {
		    0,31,28+31,59+31,89+31,120+31,150+31,181+31,212+31,242+31,273+31,
		    303+31
		  };
		  /******************************************************************************
		   * 
		   * kepler - solve the equation of Kepler
		   * 
		   *****************************************************************************/
		  public static double kepler(double m)
		      /* input: m - angle in degrees
		       * return value: eccentric anomaly in radians
		       */
		  {
		    // m is converted to radians once and also serves as the first guess. This is Newton's
		    // method on E - e·sin E = M, and it stops once the last correction is at most 1e-6
		    // rad.
		    double e = m = TORAD(m); 
		    double delta;

		      for( ; ; )
		      {
		            delta = e - ECCENT_EARTH_ORBIT * Math.sin(e) - m;
		            e=e-delta/(1-ECCENT_EARTH_ORBIT * Math.cos(e));

			    if (!(Math.abs(delta)-KEPLER_EPSILON>0))
			    	break;
		      }

		    return (e);
		  }

		  public static int days_of_february(int year)
		  {
		    boolean leap_year;

		    // Years up to the reform year (1582) use the Julian every-fourth-year rule. Later
		    // years also drop centuries not divisible by 400, so 1500 is a leap year and 1700 is
		    // not.
		    leap_year = (year <= greg[YEAR] &&
		                 (year != greg[YEAR]   ||
		                  greg[MONTH] != 1     &&
		                  (greg[MONTH] != 2    ||  greg[LAST_DAY] < 28)
		                 )
		                )
		         ? (year & 0x3) == 0
		         : (year & 0x3) == 0 && (year % 100 != 0 || year % 400 == 0);

		    int days = leap_year ? 29 : 28;

		    if (year == 4)
		    	days--;

		    return days;
		  }

		  public double phase(double pdate)
		      /* Calculates the phase of the moon at the specified date
		       * input: pdate - the ephemeris time for which the phase is requested
		       * return value: percentage of the moon which is illuminated,
		       * negative while the moon is waning
		       */
		  {
		    double Day, N, M, Ec, Lambdasun, ml, MM;
		    double MmP, Ev, Ae, A3, mEc;
		    double A4, lprime, V, ldprime, D, illuminated;

		        /* Calculation of the Sun's position */

		    Day = pdate - EPOCH;                  /* Date within epoch */
		    N = FIXANGLE (360 / 365.242191 * Day);/* Mean anomaly of the Sun */
		    M = FIXANGLE (N + SUN_ELONG_EPOCH - SUN_ELONG_PERIGEE);/* Convert from perigee co-ordinates to epoch 1980 */
		    Ec = kepler (M);                          /* Solve equation of Kepler */
		    // Converts the eccentric anomaly to the true anomaly via tan(v/2) =
		    // √((1+e)/(1-e))·tan(E/2).
		    Ec = Math.sqrt ((1 + ECCENT_EARTH_ORBIT) / (1 - ECCENT_EARTH_ORBIT)) * Math.tan (Ec / 2);
		    Ec = 2 * TODEG (atan(Ec));          /* True anomaly */
		    Lambdasun = FIXANGLE (Ec + SUN_ELONG_PERIGEE);            

		    /* Calculation of the Moon's position */

		    ml = FIXANGLE (13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH);           /* Moon's mean longitude */
		    MM = FIXANGLE (ml - 0.1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE);  /* Moon's mean anomaly */
		    Ev = 1.2739 * Math.sin (TORAD (2 * (ml - Lambdasun) - MM));  /* Evection */
		    Ae = 0.1858 * Math.sin (TORAD (M));                        /* Annual equation */
		    A3 = 0.37 * Math.sin (TORAD (M));                           /* Third correction */
		    MmP = MM + Ev - Ae - A3;                                  /* Corrected anomaly */
		    mEc = 6.2886 * Math.sin (TORAD (MmP));                       /* Equation of the Centre */
		    A4 = 0.214 * Math.sin (TORAD (2 * MmP));                       /* Fourth correction */
		    lprime = ml + Ev + mEc - Ae + A4;                          /* Corrected longitude */
		    V = 0.6583 * Math.sin (TORAD (2 *(lprime - Lambdasun)));      /* Variation */
		    ldprime = lprime + V;                                     /* True longitude */

		    /* D is the age of the Moon in degrees */

		    D = ldprime - Lambdasun;

		    /* Finally calculate the percentage of illumination. */

		    illuminated = (1 - Math.cos (TORAD (D)))/2*100;

		    /* Negative while the moon is waning */

		    if (FIXANGLE(D) - 180 > 0)
		    	illuminated = -illuminated;

		    // Side effect: the age goes into this instance's field, and getMoonAgeAsDays
		    // reads whatever its last phase() call left. For example, D = 180°
		    // gives about 14.77 days.
		    _moonAgeAsDays = (FIXANGLE(D))/360.0*SYNMONTH;
		    return illuminated;
		  }
		  
		  private Calendar  _curCal;
		  private double    _JD;
		  private double    _phase;
		  /**
		   * Computes nothing yet. getPhase or updateCal must run before getMoonAgeAsDays has a
		   * value for this calendar.
		   */
		  public MoonPhase(Calendar cal) {
		    _curCal= cal;

		  }

		  /**
		   * Worked example: 2000-01-01 12:00:00 gives adjusted year 1999, month 13 and correction
		   * -13. Then 2452653 + 428 + 1 - 13 - 1524.5 + 0.5 = 2451545.0.
		   */
		  public static double calendarToJD(Calendar cal){
			  double dJulianDate;            /* Julian date                   */
			  long   JD=0;                     /* Gregorian correction          */
			  long   JDx;              /* Julian day number             */

			  long   ljYear, ljMonth, ljDay;  /* Year, month, day              */
			  long   ljAdjYear, ljAdjMonth;   /* Year, month counted from March */
			  long   ljHours, ljMinutes, ljSeconds;

			  /*
			   * Copy month, sec, etc., to Long variables
			   */
			  ljYear = cal.get(Calendar.YEAR);      
			  // Calendar.MONTH is 0-based; it is made 1-based below before the calendar checks.
			  ljMonth = cal.get(Calendar.MONTH);  
			  ljDay = cal.get(Calendar.DATE);      
			  // Fields are read as the calendar's own clock time; no zone offset is applied.
			  ljHours = cal.get(Calendar.HOUR_OF_DAY);     /* All in local time             */
			  ljMinutes = cal.get(Calendar.MINUTE);   
			  ljSeconds = cal.get(Calendar.SECOND);

			  /*
			   * Adjust the time components to their proper (sexigesimal) units.
			   */

			  
			  ljMinutes += ljHours*60;
			  ljSeconds += ljMinutes*60;

			  /*
			   * Adjust month so January = month 1
			   */
			  ljMonth++;

			  /*
			   * January and February count as months 13 and 14
			   * of the previous year.
			   */
			  if (ljMonth <= 2) {
			        ljAdjYear = ljYear - 1;
			        ljAdjMonth = ljMonth + 12;
			  }
			  else {
			        ljAdjYear = ljYear;
			        ljAdjMonth = ljMonth;
			  }
			  
			  /*
			   * Dates from Oct 5, 1582 on get the Gregorian correction.
			   */
			  
			  if (ljYear < 1582 ||
			     (ljYear == 1582 &&
			      (ljMonth  < 10 ||
			       ljMonth == 10 &&
			       ljDay   < 5)))
			  {
			    /* ...otherwise, treat it as a Julian calendar date */
			        JD = 0;
			  }
			  else {
			    /* Gregorian correction */
			    JD = ljAdjYear / 100L;
			    // Gregorian correction 2 - A + A/4, where A is the century of the adjusted year.
			    // For example, 1999 gives A = 19 and a correction of -13.
			    JD = 2 - JD + JD / 4;
			  }

			  /*
			   * Compute the day number for the date.
			   */
			  
			  JDx =
			       (long)((ljAdjYear + 4716L) * 365.25)
			    + (int)((ljAdjMonth + 1) * 30.6001)
			    + ljDay
			    + JD;
			  
			  /*
			   * Compute a Julian Date code - this code computes a time as well
			   * as a Julian Date.
			   */
			  
			  dJulianDate =
			       JDx
			    - 1524.5
			    + ljSeconds/86400.0;

			  /* Return the Julian Date code */

			  return dJulianDate;
		  }
		  
		  /* The main function: Returns the phase of the moon.
		   */
		  
		  public double getPhase() {
		    _JD = calendarToJD(_curCal);
		    _phase=phase(_JD );
		    return _phase;
		  }


		  public int getPhaseIndex() {
		    return computePhaseIndex(_curCal);

		  }

		  public static int computePhaseIndex(Calendar cal){
		    // Days before the first of each month, minus one
		    // (index 1 = January, index 0 unused)
		    final int daysBeforeMonth[] = {-1, -1, 30, 58, 89, 119,
		                                        150, 180, 211, 242, 272, 303, 333,
		                                  };
		    int year = cal.get(Calendar.YEAR);
		    int month = cal.get(Calendar.MONTH) + 1;
		    int day = cal.get(Calendar.DATE);
		    int hour = cal.get(Calendar.HOUR);
		    int minute = cal.get(Calendar.MINUTE);
		    int second = cal.get(Calendar.SECOND);

		    double dayNumber =
		        day +
		        hour /24 +
		        minute / (24*60) +
		        second / 86400;
		    // An out-of-range month falls back to index 0, whose offset is -1.
		    if (month < 0 || month > 12) {
		      month = 0;
		    }
		    dayNumber += daysBeforeMonth[month];

		    if (month > 2  && isLeapYearP(year) ) {
		      dayNumber += 1.0;
		    }

		    // Compute the epact (age in days of the moon according
		    // to its traditional reckoning). The epact specifies
		    // the age of the moon at the start of each year and
		    // the dates on which new moons and full moons occur.
		    // The epact is often used in computations involving the phase of the moon.
		    // An epact of n means that the first day of the year is the n-th day
		    // of the lunar month if the lunar months are counted starting at one
		    // for new moon.
		    int epact;
		    {
		      int c;
		      // Apply the Gregorian correction
		      c = year / 100 + 1;
		      // c is the century plus one; the terms in c apply the solar and lunar century
		      // corrections to the 19-year cycle.
		      epact = ((year % 19 + 1) * 11 +
		               20 +
		               ((c * 8 + 5) / 25) -
		               5 -
		               ((c * 3) / 4 - 12)
		              ) % 30;
		      // Java's % keeps the sign of the dividend, so the epact is pulled into 1 to 30.
		      if (epact <= 0) {
		        epact += 30;
		      }
		      if ((epact == 25 && (year % 19) > 10) || epact == 24) {
		        epact++;
		      }
		    }

		   // Maps the day of lunation to 0 to 7. %177 yields 0 to 176, /22 yields 0 to 8, and &7
		   // folds 8 back to 0. For example, day + epact = 15 gives 101 / 22 = 4.
		   return ((((int)dayNumber + epact) * 6 + 11) % 177) / 22 & 7;
		  }
		   
		    private static boolean isLeapYearP( int year ) {
		      if (year % 4 == 0) {
		        if ( year % 400 == 0 || year % 100 != 0) {
		          return true;
		        }
		      }
		      return false;
		    }

		  public void updateCal(Calendar cal) {
		    this._curCal=cal;
		    this._JD= calendarToJD(_curCal);
		    this._phase=phase(_JD );
		  }

		  public String getMoonAgeAsDays() {
		    // Splits the fractional age. For example, 14.765 gives 14 days, 0.765·24 = 18 hours,
		    // and 0.765·1440 = 1101, which is 21 minutes after % 60.
		    int days = (int) _moonAgeAsDays;
		    int hours = (int)((_moonAgeAsDays - Math.floor(_moonAgeAsDays))*24);
		    int minutes=(int)((_moonAgeAsDays - Math.floor(_moonAgeAsDays))*1440)%60;

		    return ""+days+(days==1?" day, ":" days, ") +
		     hours+(hours==1?" hour, ":" hours, ")+
		     minutes+(minutes==1?" minute":" minutes");

		  }


		    private static Calendar adjustTimeZone(Calendar cal, int tz) {
		    long time = cal.getTime().getTime();
		    cal.setTime(new Date(time + tz*1000*60*60));
		    return cal;

		  }

}
