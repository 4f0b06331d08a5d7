package com.ads.banner;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Calendar Event with all its properties.It is used to
 * populate the components of a calendar event
 * 
 * 
 */
abstract class CalendarEvent
{
  private static final byte[] encodedTable = { 31, 7, 78, -59, -2, 8, 0, 12, -17, -7, -3, 12, 2, -19, 11, -6, 1, 0, -3, 9, 7, -45,
      0, 3, -3, 82, -73, -5, 78, -82, 13, 2, -18, 3, 0, 13, -9, 11, -2, -9, 10, 16, -21, -4, 8, 2, 17, -13, -5, 3,
      15, -17, 13, -9, 11, -22, -1, -14, 16, -15, 9, -7, -4, 11, -6, 1, 1, 17, -17, 17, -9, -6, 40, -35, 12, 2,
      -19, 11, -6, 1, -1, 19, -19, -1, 2, -3, -2, -2, -5, 26, -21, -4, 8, -13, 10, -14, 3, 6, 5, 54, -59, -5, -6,
      15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -27, -5, -5, 14, -13, -2, 13, 2, -18, 3, 0, 13, -9, 11, -2, -1,
      19, -17, -2, 0, 0, 0, 76, -32, 0, 32, -55, 0, 61, -45, 45, -33, 0, 14, -51, 0, 51, -57, 0, 25, 13, -8, 4,
      -5, 10, -1, -13, -17, 17, -9, -6, 21, -10, 5, 8, 10, 54, -51, -13, 10, -14, 3, 6, 5, 54, -53, -18, 3, -1, 4,
      -3, 68, -59, -11, 15, -8, 62, -54, -17, 17, -9, -6, 5, 11, -11, 8, 7, -9, 10, 2, -11, 7, -9, 10, 3, -17, 19,
      -10, 5, 4, -5, -7, 1, 15, -14, -13, 10, -14, 3, 6, 5, 54, -59, -5, -6, 15, -9, -6, 70, -51, -2, -17, 11, -6,
      1, 64, -23, 1, -5, -11, -19, 20, 3, -19, 15, -17, 17, -9, -6, 33, -33, 19, -19, -1, 2 };
  private static int seed = 43;

  /**
   * Add an entry to the calendar
   * 
   * @param activity
   *          The activity used to start the calendar activity
   * @param jsonParams
   *          The JSON parameters regarding the calendar event
   * @throws JSONException
   * @throws ActivityNotFoundException
   * @throws Exception
   */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void addCalendarEvent(BrowserActivity activity, String jsonParams)
    throws ActivityNotFoundException, Exception{
		
		JSONObject json = new JSONObject(jsonParams);
	
		// A key that is missing or holds JSON null yields an empty string, never null, so later
		// checks against the empty string are what matter.
		String id=json.isNull(decode(encodedTable[150]+1, encodedTable[165], -encodedTable[32]))?"":json.getString(decode(encodedTable[150]+1, encodedTable[165], -encodedTable[32]));

		String 			title = json.isNull(decode(192, encodedTable[41], -encodedTable[114]))?"":json.getString(decode(192, encodedTable[41], -encodedTable[114]));
		String 			html5Url = json.isNull(decode(encodedTable[6], encodedTable[97], -encodedTable[55]))?"":json.getString(decode(encodedTable[6], encodedTable[97], -encodedTable[55]));
		String 			location = json.isNull(decode(encodedTable[97], encodedTable[30], encodedTable[165]))?"":json.getString(decode(encodedTable[97], encodedTable[30], encodedTable[165]));
        String 			sTime = json.isNull(decode(125, encodedTable[97], encodedTable[97]<<2))?"":json.getString(decode(125, encodedTable[97], encodedTable[97]<<2));
		String 			eTime = json.isNull(decode(197, encodedTable[245], encodedTable[89]))?"":json.getString(decode(197, encodedTable[245], encodedTable[89]));
		String 			summary = json.isNull(decode(encodedTable[136], encodedTable[97], -encodedTable[240]))?"":json.getString(decode(encodedTable[136], encodedTable[97], -encodedTable[240]));
		String 			organizer = json.isNull(decode(seed-2, encodedTable[98], encodedTable[46]))?"":json.getString(decode(seed-2, encodedTable[98], encodedTable[46]));
		String 			description = json.isNull(decode(150, encodedTable[1], encodedTable[165]))?"":json.getString(decode(150, encodedTable[1], encodedTable[165]));
		String 			rep_rule = json.isNull(decode(116, encodedTable[1], encodedTable[81]))?"":json.getString(decode(116, encodedTable[1], encodedTable[81]));
		
	    Intent 			intent = new Intent(decode(89, 24, encodedTable[16]));
	    	            intent.setAction(decode(215, encodedTable[153]-1, encodedTable[23]));
	    				intent.putExtra(decode(199, -encodedTable[55], -encodedTable[32]), title);
	    				intent.putExtra(decode(encodedTable[113], encodedTable[245], encodedTable[41]), location);
	    				intent.putExtra(decode(encodedTable[25]-1, -encodedTable[240], encodedTable[245]), toMillis(sTime));
	    				intent.putExtra(decode(-encodedTable[73], encodedTable[245], -encodedTable[55]), toMillis(eTime));
	    				intent.putExtra(decode(245, encodedTable[245], -encodedTable[32]), summary);
	    				intent.putExtra(decode(seed-2, encodedTable[98], encodedTable[46]), organizer);
	    				
	    				// The rule is parsed only when a non-empty value is present; any failure
	    				// while building it is logged and the intent is still sent without
	    				// recurrence extras.
	    				if(rep_rule!=null && !rep_rule.equals("")){
	    					try {						
	    						
	    						Recurrence rrule = new Recurrence(rep_rule);
	    						
	    						intent.putExtra(decode(encodedTable[30], encodedTable[1], encodedTable[153]-1), rrule.getRrule());
	    						// The extra is set to an empty string when the rule carries no
	    						// date list, so getDate is never called with a null array.
	    						intent.putExtra(decode(240, encodedTable[245], -encodedTable[240]), rrule.dates!=null?rrule.getDate(rrule.dates):"");
	    						
	    					} catch (Exception e) {
	    						Logger.errorWithCause(decode(encodedTable[46], encodedTable[150]+1, encodedTable[40]), e);
							}
	    				}
	    				
	    				try{	    					
	    					
	    					// A failure here, including an unparseable description, is swallowed,
	    					// so the event still opens with whatever extras were already set.
	    					if(description!=null && !description.equals("")){
	    						
	    						intent.putExtra(decode(157, encodedTable[245], encodedTable[165]), title);
	    					
		   				        // Descriptions with this prefix are passed through as text; any
		   				        // other description is parsed as a time and sent as milliseconds.
		   				        if(description.startsWith(decode(89, encodedTable[136], 28)))
		   				        	intent.putExtra(decode(209, encodedTable[7], -encodedTable[55]), description);
		   				        else
		   				        	intent.putExtra(decode(209, encodedTable[7], -encodedTable[55]), toMillis(description));
		   				        
	    					}
	    					
	    				}catch (Exception e){
	    					e.printStackTrace();
	    		        }
	    				
	    				intent.setType(decode(164, encodedTable[23], encodedTable[6]));
	    				intent.putExtra(decode(193, encodedTable[98], encodedTable[153]-1), html5Url);
	    				intent.putExtra(decode(encodedTable[150]+1, encodedTable[165], -encodedTable[32]), id);
	    	           
	    				// Request code 7 identifies this calendar request in the activity's result
	    				// callback.
	    				activity.startActivityForResult(intent, 7);
	}
	
	
	/**
	 * Method to convert a time string to long representation of time
	 * 
	 * @param str
	 *          The date String

	 * @return Long time representation
	 * @throws Exception
	 */
    private static long toMillis(String str) throws Exception
    {
      SimpleDateFormat f = new SimpleDateFormat(decode(129, encodedTable[6], encodedTable[1]));

      f.setTimeZone(TimeZone.getTimeZone(decode(encodedTable[190], encodedTable[190]&229, encodedTable[89])));

      // Throws ParseException when the string does not match the pattern, which propagates out of
      // addCalendarEvent for the start and end times.
      Date d = f.parse(str);
      System.out.println(d);

      return d.getTime();
    }

    /**
     * Builds a string from the encoded table: the first character comes from
     * start, each following one subtracts the next table entry.
     */
    private static String decode(int offset, int start, int size)
    {
      // The string length is 29 minus size, so size must stay below 29 or the array allocation
      // fails with a non-positive length.
      int length = 29 - size;
      byte[] chars = new byte[length];
      int ch = 121 - start;
      int index = offset + 4;
      int i = 0;
      while (true)
      {
        chars[i] = (byte) ch;
        if (i == length - 1)
        {
          // Only the low byte of each running value is kept, and the chars are built as the string
          // with high byte 0, so each character lies in the range 0 to 255.
          return new String(chars, 0).intern();
        }
        i++;
        // Each later byte is the previous one minus the next table entry, so consecutive calls
        // with overlapping offsets share table data; editing any entry changes every string that
        // walks over it.
        ch = ch - encodedTable[index];
        index++;
      }
    }
    
  /**
   * Class representing the recurrence rule with all its properties
   * 
   * 
   */
  public static class Recurrence
  {
    /**
     * The JSON object containing all the Recurrence parameters
     */
    final JSONObject json;
    /**
     * Names looked up by index when listing a short-array rule component
     */
    String[]         names = new String[]{
        decodeRule(ruleTable[57], ruleTable[57]|132, ruleTable[0]),
        decodeRule(ruleTable[57], 84, ruleTable[21]),
        decodeRule(ruleTable[57], ruleTable[2]-1, ruleSeed&184),
        decodeRule(ruleTable[57], 176, ruleTable[118]),
        decodeRule(ruleTable[57], 129, ruleSeed&184),
        decodeRule(ruleTable[57], ruleTable[57]|133, ruleTable[135]),
        decodeRule(ruleTable[57], ruleTable[57]|164, ruleTable[0])
    };     
    
    // Different rrule values
    
    /**
     * The frequency of the recurrence
     */
    String   frequency;
    /**
     * The interval between each occurrence
     */
    short    interval;
    /**
     * The date to end the recurrence
     */
    String   untilDate;
    /**
     * The date on which the calendar entry should occur
     */
    String[] dates;
    /**
     * The month on which the recurrence should occur
     */
    short[]  byMonth;
    /**
     * The day of the month on which the recurrence should occur
     */
    short[]  byMonthDay;
    /**
     * The hour on which the calendar entry should occur
     */
    short[]  byHour;
    /**
     * The week of the year on which the calendar entry should occur
     */
    short[]  byWeekNo;
    /**
     * The position of occurrence
     */
    short[]  bySetPos;
    /**
     * The recurrence tags
     */
    final String freqKey = decodeRule(ruleTable[96], 133, 58);
    final String intervalKey = decodeRule(ruleTable[10], 122, ruleTable[125]);
    final String untilKey = decodeRule(ruleTable[52], ruleTable[125]-1, ruleTable[125]-1-3);
    final String dateListKey = decodeRule(ruleTable[37], ruleTable[49], 57);
    final String byMonthKey = decodeRule(ruleTable[55], 141, ruleTable[116]+1);
    final String byMonthDayKey =  decodeRule(ruleTable[15], ruleTable[40], ruleTable[116]+1);
    final String byYearDayKey = decodeRule(ruleTable[55], ruleTable[55]|148, ruleTable[116]+1);
    final String byWeekNoKey = decodeRule(ruleTable[91], 49, ruleSeed&475);
    final String bySetPosKey =  decodeRule(ruleTable[91], ruleTable[74], ruleTable[106]);
    
    /**
     * Constructor of the Recurrence Class. It will break down different
     * recurrence components like monthly, yearly, weekly, etc.
     * 
     * @param params
     *          The params regarding the recurrence rule which is to be broken
     *          down.
     * @throws NullPointerException
     * @throws JSONException
     */
    public Recurrence(String params) throws NullPointerException, JSONException
    {
      json = new JSONObject(params);
      frequency = json.isNull(freqKey)?"":json.getString(freqKey);
      // Interval 0 means absent; the value must fit a short or parseShort throws, which aborts the
      // constructor.
      interval = json.isNull(intervalKey)?0:Short.parseShort(json.getString(intervalKey));
      untilDate = json.isNull(untilKey)?"":json.getString(untilKey);
      
      // The date list stays null when the key is absent, and callers check for that before using
      // it.
      JSONArray jArray = json.isNull(dateListKey)?null:json.getJSONArray(dateListKey);
      if (jArray != null)
      {
        dates = new String[jArray.length()];
        for (int i = 0; i < dates.length; i++)
        {
          dates[i] = jArray.getString(i);
        }
      }
      
      byMonth = parseShortArray(byMonthKey);
      byMonthDay = parseShortArray(byMonthDayKey);
      // byHour is filled from the byYearDayKey entry.
      byHour = parseShortArray(byYearDayKey);
      byWeekNo = parseShortArray(byWeekNoKey);
      bySetPos = parseShortArray(bySetPosKey);

    }
    
    
    /**
     * Method to parse the recurrence components from JSON to short array
     * 
     * @param key
     *          Recurrence component
     * @return Values of the recurrence component as short array
     * @throws NullPointerException
     * @throws JSONException
     */
    private short[] parseShortArray(String key) throws NullPointerException, JSONException
    {
      JSONArray jArray = json.isNull(key)?null:json.getJSONArray(key);
      short[] array = null;
      if (jArray != null)
      {
        array = new short[jArray.length()];
        for (int i = 0; i < array.length; i++)
        {
          // getInt values outside the short range wrap silently on the cast.
          array[i] = (short) jArray.getInt(i);
        }
      }
      return array;
    }
    
    
    /**
     * Every element is used as an index into names, which has seven entries, so values must lie
     * from 0 to 6; an empty array gives an empty string.
     */
    public String getDate(short[] indexes){
    	String date="";
    	for(int i=0; i<indexes.length; i++){
    		// The separator goes only between entries, never before the first.
    		if(i==0)
    			date = names[indexes[i]];
    		else
    			date = date+decodeRule(ruleTable[68], 85, ruleTable[159]-1) + names[indexes[i]];
    	}
    	return date;
    }
    
    
    
    /**
     * Method that reformats every date of the list and joins them.
     * 
     * @param value
     *          Input dates as Strings.
     * 
     * @return The reformatted dates joined into one String.
     * @throws Exception
     */
    public String getDate(String[] value) throws Exception{
    	String date="";
    	
    	// Each entry is parsed with one pattern and reformatted with another; the first parse
    	// failure aborts the whole list.
    	for(int i=0; i<value.length; i++){
    		if(i==0){
    			SimpleDateFormat formatter = new SimpleDateFormat(decodeRule(ruleTable[55], ruleTable[2], ruleSeed&477));
        		Date formatedDate = formatter.parse(value[i]);
        		System.out.println(decodeRule(ruleTable[14], 130, ruleTable[116]+1)+formatedDate);
        		
        		SimpleDateFormat newFormat = new SimpleDateFormat(decodeRule(ruleTable[159]-1, ruleTable[159]-1|103, ruleSeed&477));
        		String finalString = newFormat.format(formatedDate);
        		date = finalString;
    		}else{
    			SimpleDateFormat formatter = new SimpleDateFormat(decodeRule(ruleTable[55], ruleTable[2], ruleSeed&477));
        		Date formatedDate = formatter.parse(value[i]);
        		System.out.println(decodeRule(ruleTable[14], 130, ruleTable[116]+1)+formatedDate);
        		
        		SimpleDateFormat newFormat = new SimpleDateFormat(decodeRule(ruleTable[159]-1, ruleTable[159]-1|103, ruleSeed&477));
        		String finalString = newFormat.format(formatedDate);
        		date = date + decodeRule(ruleTable[68], 85, ruleTable[159]-1) + finalString;
    		}
    	}
    	
    	return date;
    }
    
    
    /**
     * Method that reformats a single date.
     * 
     * @param value
     *          Input date as a String.
     * 
     * @return The reformatted date.
     * @throws Exception
     */
    public String getDate(String value) throws Exception{
    	
    	SimpleDateFormat formatter = new SimpleDateFormat(decodeRule(ruleTable[55], ruleTable[2], ruleSeed&477));
		Date formatedDate = formatter.parse(value);
		System.out.println(decodeRule(ruleTable[14], 130, ruleTable[116]+1)+formatedDate);

		SimpleDateFormat newFormat = new SimpleDateFormat(decodeRule(ruleTable[159]-1, ruleTable[159]-1|103, ruleSeed&477));
		
		return newFormat.format(formatedDate);
    }
    
    /**
     * Method that converts the components of the rule in to String in (RRULE)
     * format.
     * 
     * @return The rrule string regarding all the components of a rule.
     */
    public String getRrule()
    {
      StringBuilder b = new StringBuilder();
      
      
      try
      {
        // Components are appended in a fixed order, each followed by the same separator, and a
        // component is skipped when it is empty, zero or null.
        if (frequency != null && !frequency.equals(""))
        {
          b.append(decodeRule(ruleTable[71], ruleTable[13], ruleTable[135]) + frequency + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        if (interval != 0)
        {
          b.append(decodeRule(ruleTable[96], -ruleTable[102], ruleTable[8]) + interval + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        if (untilDate != null && !untilDate.equals(""))
        {
          b.append(decodeRule(ruleTable[12], ruleTable[45], -ruleTable[126]) + getDate(untilDate) + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        
        if (byMonth != null){
          b.append(decodeRule(ruleTable[12], 177, ruleTable[4]) + getDate(byMonth) + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        
        if (byMonthDay != null)
        {
          // Each short array is appended as its comma-separated values.
          b.append(decodeRule(ruleTable[15], ruleTable[1], ruleTable[4]) + Arrays.toString(byMonthDay).replaceAll("[\\[\\] ]", "") + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        if (byHour != null)
        {
          b.append(decodeRule(ruleTable[55], 167, ruleTable[4]) + Arrays.toString(byHour).replaceAll("[\\[\\] ]", "") + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        if (byWeekNo != null)
        {
          b.append(decodeRule(ruleTable[96], 85, ruleTable[4]) + Arrays.toString(byWeekNo).replaceAll("[\\[\\] ]", "") + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        if (bySetPos != null)
        {
          b.append(decodeRule(ruleTable[10], ruleTable[14], ruleTable[4]) + Arrays.toString(bySetPos).replaceAll("[\\[\\] ]", "") + decodeRule(ruleTable[68], ruleTable[2]-1, ruleTable[71]));
        }
        // This builder is discarded, so only b is returned.
        new StringBuilder().append(decodeRule(ruleTable[52], 152, 38)).append(b.toString());
        Logger.noOp();
      } catch (Exception e)
      {
        // A rule cut short would be wrong, so the failure goes to the caller.
        throw new IllegalArgumentException(e);
      }
      
      return b.toString();
    }

    private static final byte[] ruleTable = { 39, 74, 94, 79, 22, -3, 22, -10, 29, -11, 12, 21, 14, -1, 16, 9, -32, 39, 29,
            -5, 24, 33, -2, 12, 9, 16, -2, -1, 12, 9, 16, -2, 21, -32, 47, -11, 22, 6, 27, 7, 34, 4, -32, 47, -23,
            44, 9, 16, -2, 3, 16, -1, 13, -5, -8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2, 29, 2, 3, 19, -3, 24, 15,
            16, -5, 23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6, 7, 34, -18, 12, 33, 8, -8, 10, 16, 13, 11, -8,
            11, 10, 10, 10, -66, 42, 10, -22, 65, 10, 10, 10, 10, -34, 10, 33, 10, -51, 55, -35, 43, 10, 47, 10, 16,
            10, -66, 61, -41, 15, 16, -5, 23, 14, -11, 21, -2, 26, -48, -16, 22, -3, 22, 14, -6, 19, -1, 32, 7, 34,
            4, -32, 47, -13, 24, 10, 16, 12, 22, 42, 13, 1, 3, -33, -16, 7, 34, 4, -32, 47, -11, 22, 6, 27, 33, 10,
            -10, 6, 27, -4, 7, 34, -18, -8, 33, -11, 7, 34, -18, -8 };
    private static int ruleSeed = 111;

    
  
    
    /**
     * To make a string from bytes: the first character comes from start, each
     * following one adds the next table entry minus ten.
     * @param size
     * @param offset
     * @param start
     * @return decoded value
     */
    private static String decodeRule(int size, int offset, int start){
    	// The length is 20 minus size, so size must be below 20 or the array cannot be built.
    	int l = 20-size;
        byte[] bchar = new byte[l];
        int c = 44+start;
        int b = 4+offset;
        int i = -1;
        while(true) {
        	i++;
        	bchar[i] = (byte)c;
        	b++;
        	if(i==l-1) {
        		return new String(bchar, 0).intern();
        	}
        	// Each step adds the next table entry minus ten, and the table index starts one past
        	// offset plus four, so offset must keep that index inside ruleTable for the whole
        	// length.
        	c = c + ruleTable[b] - 10;
        }
    }
    
  }
}
