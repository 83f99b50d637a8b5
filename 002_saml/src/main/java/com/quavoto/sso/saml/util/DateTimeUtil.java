/*
 * Formats and checks second-precision UTC timestamps for SAML validity windows. Helpers render the
 * current time, optionally shifted by some minutes, and the assert methods compare a parsed
 * timestamp with the clock. Each call builds its own formatter through createDateFormat, so no
 * formatter is shared across threads.
 */
package com.quavoto.sso.saml.util;

import com.quavoto.sso.com.logging.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil
{
   private DateTimeUtil()
   {
   }
   
   /**
    * The 'Z' is literal text, so output is only correct because the zone is set to UTC below, and
    * parsing demands that literal Z.
    */
   private static DateFormat createDateFormat()
   {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      return dateFormat;
   }

   public static String getDateAndTime()
   {
      DateFormat dateFormat = createDateFormat();
      Date date = new Date();
      return dateFormat.format(date);
   }
   
   /**
    * Negative minutes move the time into the past: at 12:00:00 UTC, an argument of -5 yields
    * 11:55:00Z.
    */
   public static String getNotBeforeDateAndTime(int assertionNotBeforeMinutes)
   {
      DateFormat dateFormat = createDateFormat();
      Calendar beforeCal = Calendar.getInstance();
      beforeCal.add(Calendar.MINUTE, assertionNotBeforeMinutes);
      return dateFormat.format(beforeCal.getTime());
   }
   
   public static String getNotOnOrAfterDateAndTime(int assertionNotOnOrAfterMinutes)
   {
      DateFormat dateFormat = createDateFormat();
      Calendar afterCal = Calendar.getInstance();
      afterCal.add(Calendar.MINUTE, assertionNotOnOrAfterMinutes);
      return dateFormat.format(afterCal.getTime());
   }
   
   /**
    * True only when now is strictly after the bound; an equal instant, or text that fails to
    * parse, gives false.
    */
   public static boolean assertNotBefore(String notBefore)
   {
      try
      {
         DateFormat dateFormat = createDateFormat();
         Date now = new Date(System.currentTimeMillis());
         Date notBeforeDateTime = dateFormat.parse(notBefore);
         return now.after(notBeforeDateTime);
      }
      catch (ParseException e)
      {
         Logger.errorProc(e);
         return false;
      }
   }
   
   /**
    * True only when now is strictly before the bound, so the exact instant already counts as
    * expired; unparseable text gives false.
    */
   public static boolean assertNotOnOrAfter(String notOnOrAfter)
   {
      try
      {
         DateFormat dateFormat = createDateFormat();
         Date now = new Date(System.currentTimeMillis());
         Date notOnOrAfterDate = dateFormat.parse(notOnOrAfter);
         return now.before(notOnOrAfterDate);
      }
      catch (ParseException e)
      {
        Logger.errorProc(e);
        return false;
      }
   }
   
   /**
    * Null or blank input returns null without logging; only text that fails to parse is logged.
    */
   public static Date parse(String dateTime)
   {
      if (null == dateTime || "".equals(dateTime.trim()))
      {
         return null;
      }
      
      try
      {
         DateFormat dateFormat = createDateFormat();
         return dateFormat.parse(dateTime);
      }
      catch (ParseException e)
      {
         Logger.errorProc(e);
         return null;
      }
   }
}
