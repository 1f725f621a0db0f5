package com.solreza.gedstar.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.R;
import com.solreza.gedstar.database.GedDb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General Utility routines
 */
public class Utility {

    private Utility() { }

    /**
     * Open up a mapping application to view address
     * @param ctx - Context - the context in which this call is made
     * @param place - String containing address or GPS location
     */
    public static void viewOnMap(Context ctx, String place) {
        Pattern gps, naPhone, intlPhone, prefix;
        StringTokenizer tokens;
        Matcher match;
        String url, token;
        boolean first = true;
        
        // Matches a compact coordinate token such as 40N74W, which is dropped from the search
        // query rather than sent to the map.
        gps = Pattern.compile("[0-9]+[NS][0-9]+[EW]");
        // North American phone numbers, with optional +1 prefix, parentheses and separators, are
        // also dropped from the query.
        naPhone = Pattern.compile("^(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$");
        intlPhone = Pattern.compile("^\\+(?:[0-9] ?){6,14}[0-9]$");
        // Any input that already starts with a lowercase scheme such as geo: or http: is passed
        // through unchanged as the uri.
        prefix = Pattern.compile("[a-z]+:.+");

        match = prefix.matcher(place);
        if (match.matches())
            url = place;
        else {
            // Spaces and commas both split tokens, so "Main St, Boston" becomes the query
            // Main+St+Boston.
            tokens = new StringTokenizer(place," ,");
            // The 0,0 centre with a q= search lets the map app locate the place from the address
            // text.
            url = "geo:0,0?q=";
            while (tokens.hasMoreTokens()) {
                token = tokens.nextToken();
                match = gps.matcher(token);
                if (!match.matches()) {
                    match = naPhone.matcher(token);
                    if (!match.matches())
                        match = intlPhone.matcher(token);
                }
                if (!match.matches()) {
                    // The first kept token gets no leading plus; later kept tokens are joined with
                    // one.
                    if (!first)
                        url += "+";
                    url += token;
                    first = false;
                }
            }
        }
        launchMapIntent(ctx, url);
   }  

     /**
     * View location directly on map
     * @param ctx - Context - the context in which this call is made
     * @param latitude - latitude (GPS)
     * @param longitude - longitude (GPS)
     * @param place - address to dispplay and search on
     */
    public static void viewOnMapDirect(Context ctx, double latitude, double longitude, String place) {
        String url;

        // Eight decimal places keep the coordinates well below metre precision, and the same point
        // is given as centre and as query. Locale.US keeps a decimal point and ASCII digits.
        url = String.format(Locale.US, "geo:%.8f,%.8f?q=%.8f,%.8f",latitude,longitude,latitude,longitude);
        // The place name is appended in parentheses as a label for the marker; an empty or null
        // place adds nothing.
        if ((place != null) && (!place.equals("")))
            url += " (" + place + ")";
        launchMapIntent(ctx, url);
   }

    /**
     * Launches a map viewer for the given uri
     * @param ctx - Context - the context in which this call is made
     * @param url - the map uri to view
     */
    private static void launchMapIntent(Context ctx, String url) {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        try {
            // Without a matching map activity the call throws, and the user gets a toast instead
            // of a crash.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.no_map_view, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * converts a GPS value into a string
     * @param latitude - latitude (GPS)
     * @param longitude - longitude (GPS)
     * @return - a String in the format 00.00000N, 00.00000W
     */
    public static String formatGps(double latitude, double longitude) {
        char nsHem, ewHem;
        String gps;

        // Zero counts as north or east; negative values are flipped so the sign shows only as the
        // hemisphere letter.
        if (latitude >= 0)
            nsHem = 'N';
        else {
            latitude = -latitude;
            nsHem = 'S';
        }

        if (longitude >= 0)
            ewHem = 'E';
        else {
            longitude = -longitude;
            ewHem = 'W';
        }

        // For example 51.5, -0.12 gives "51.50000N, 0.12000W".
        gps = String.format("%.5f%c, %.5f%c", latitude, nsHem, longitude, ewHem);
        return gps;
    }

    /**
     * For launching a browser intent on a web page
     * @param ctx - Context - the context in which this call is made
     * @param url - the url to display
     */
    public static void launchUrlIntent(Context ctx, String url) {
        Intent intent;
        
        intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        try {
            // Without a browser the call throws, and the user gets a toast instead of a crash.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts a String from HTML to Spanned text
     * Handles the API level differences of Html.fromHtml
     * Does the correct thing with line breaks
     */
    public static Spanned fromHtml(String text) { 
        Spanned spText;
        // Plain newlines would be collapsed by HTML parsing, so they are turned into explicit
        // breaks first.
        text = text.replace("\n","<br>");
        // The two-argument fromHtml exists only from API 24; older versions must use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            spText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        else
            spText = Html.fromHtml(text);
        return spText;
    }

    /**
     * Converts a String from HTML to Spanned text
     * and drops in clickable links if the HTML
     * does not already have them from editing
     * @param text - the processed String
     * @param tView - the textView this will display on
     */
    public static Spanned fromHtmlWithLinks(String text, TextView tView) {
        // Text that already holds anchor tags gets no autolinking, so links are not added twice.
        if (text.contains("</a>") || text.contains("</A>"))
            tView.setAutoLinkMask(0);  // we did this already - no more links please
        else
            tView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        // The movement method is needed for links in the spanned text to respond to taps.
        tView.setMovementMethod(LinkMovementMethod.getInstance());
        return fromHtml(text);
       
    } 

    /**
     * Alters and cleans up a raw memo string from the database
     * @param memo - the String to process
     * @param gedDb - the database holding the string
     * @param showExcl - true - indicates EXCLUDED notes should be shown
     *   - false - indicates EXCLUDED notes shoukd NOT be shown
     * @return - the processed String
     */
    public static String processMemo(String memo, GedDb gedDb, boolean showExcl) {
        // Only database type 1 uses the brace and leading dash markers; other types return the
        // memo unchanged.
        if (gedDb.getDbTypeCode() == 1) {
            if (!showExcl) {
                // A memo starting with a dash is excluded as a whole and becomes empty; otherwise
                // only braced text is removed.
                if ((memo.length() > 0) && (memo.charAt(0) != '-')) {    
                    // Each braced section is removed on its own, also when it spans lines; text
                    // between separate sections stays.
                    Pattern pattern = Pattern.compile("\\{.*?\\}", Pattern.DOTALL);
                    memo = pattern.matcher(memo).replaceAll("");
                }
                else
                    memo = "";
            }
            else {
                // When excluded notes are shown, the markers are stripped but the text they
                // enclose is kept.
                if ((memo.length() > 0) && (memo.charAt(0) == '-'))
                    memo = memo.substring(1);
                memo = memo.replace("{","");
                memo = memo.replace("}","");
            }   
        }
        return memo;
    }

    /**
     * Returns a string representing lifespan
     * @param birth - int: Year of birth or 0 if not known
     * @param death - int: Year of death or 0 if not known
     * @return string in the format 0000 - 0000
     */
    public static String lifeSpan(int birth, int death) {
        // Both years zero gives an empty string.
        String span="";
        
        // For example 1850 and 1920 give "1850 - 1920"; 1950 alone gives "1950 -"; death 1900
        // alone gives "? - 1900".
        if ((birth != 0) && (death != 0))
            span = String.format("%d - %d",birth, death);
        else {
            if (birth != 0) {
                // births up to 1910 without a death year show an unknown death
                if (birth <= 1910)
                    span = String.format("%d - ?", birth);
                else
                    span = String.format("%d -", birth);
            } else if ((birth == 0) && (death != 0))
                span = String.format("? - %d", death);
        }
        return span;
    }

    /**
     * Calculates age efficiently from dates alone
     * @param fromDate - parsed GedDate
     * @param toDate - parsed GedDate
     * @return Age object
     */
    public static Age calcAge(GedDate fromDate, GedDate toDate) {
        int calcAge;
        Age age;
        
        if ((fromDate == null) || (toDate == null)) 
            age = null;
        else {
            age = new Age();

            // Year difference first, then one is taken off if the birthday has not yet come round
            // in the final year.
            calcAge = toDate.mYear - fromDate.mYear;
            // A missing month or day, stored as zero, leaves the plain year difference, so 3 Jun
            // 1900 to 1950 gives 50.
            if ((toDate.mMonth > 0) && (fromDate.mMonth > 0)) {
                if (toDate.mMonth < fromDate.mMonth)
                    calcAge--;
                else
                    if ((toDate.mMonth == fromDate.mMonth) && 
                        (toDate.mDay > 0) && (fromDate.mDay > 0)
                        && (toDate.mDay < fromDate.mDay))
                    calcAge--;
            }
            age.mAge = calcAge;
            // The result is approximate if either date is.
            age.mApprox = toDate.mApprox || fromDate.mApprox;
        }
        return age;
    }

    /**
     * Parses date in GEDCOM format to a GedDate
     * @param input - date string such as "12 Mar 1890" or "abt 1890"
     * @return parsed GedDate, or null if the date is not valid
     */
    public static GedDate parseDate(String input) {
        int ct, specified, year, m, numTok, day;
        GedDate date;
        Matcher matcher;
        Pattern pattern;
        String []token, month = {"jan","feb","mar","apr","may","jun","jul",
                                 "aug","sep","oct","nov","dec"};

        specified = 0;
        date = null;
        StringTokenizer tok = new StringTokenizer(input," ");
        numTok = tok.countTokens();
        // Valid inputs are one to four space-separated tokens: year, month year, day month year,
        // each optionally preceded by a circa word.
        if ((numTok < 1) || (numTok > 4)) 
            date = null;
        else {
            token = new String[numTok];
            for (int i=0; i<numTok; i++) {
                token[i] = tok.nextToken();
            }
            date = new GedDate();
            ct = numTok - 1;
            // The year is always the last token and must be two to four digits.
            pattern = Pattern.compile("[0-9]{2,4}$");
            matcher = pattern.matcher(token[ct]);
            if (!matcher.matches()) 
                date = null; // rudimentary: must be at least 2 digits
            else {
                year = Integer.parseInt(token[ct]);
                // Two-digit years are rejected, so "90" gives null but "890" is accepted.
                if (year <= 99) // two digit years are rejected
                    date = null;
                else {
                    date.mYear = year;
                    specified++;
                    // Pre-decrement moves to the token before the year; if that is the first token
                    // and a circa word, month parsing is skipped, so "abt 1890" keeps only the
                    // year.
                    if ((ct != 0) && (--ct !=0 || !isCirca(token[ct]))) {

                        for (m=0; m<12; m++) {
                            // Months must be the three-letter English abbreviations, in any case.
                            if (token[ct].equalsIgnoreCase(month[m])) {
                                date.mMonth = m+1;
                                specified++;
                                break;
                            }
                        }
                        if (date.mMonth == 0)
                            date = null; // not a valid 3 char GedCom month
                        else {
                            // Same step again for the day token, so "abt Mar 1890" keeps month and
                            // year only.
                            if ((ct != 0) && (--ct !=0 || !isCirca(token[ct]))) {

                                pattern = Pattern.compile("[0-9]{1,2}$");
                                matcher = pattern.matcher(token[ct]);
                                if (!matcher.matches())
                                    date = null; // invalid day fields
                                else {
                                day = Integer.parseInt(token[ct]);
                                // Days outside 1..31 are left unset, which the next check turns
                                // into null; the day is not checked against the month.
                                if ((day > 0) && (day <= 31)) {
                                    date.mDay = day;
                                    specified++;
                                }
                            if (date.mDay == 0)
                                date = null; // day was invalid
                            else
                                if ((specified == 3) && (ct==0))
                                    date.mApprox = false;
                            }
                            }
          }
        }
      }
    }
  }
        return date;
    }


    /**
     * Checks whether a token marks an approximate date
     * @param token - word to check
     * @return true if the token is one of the circa words
     */
    private static boolean isCirca(String token) {
        // Matching ignores case, so ABT and Circa also count.
        String []circa = {"cir","circa","abt","about"};

        for (int i=0; i<circa.length; i++) {
            if (token.equalsIgnoreCase(circa[i]))
                return true;
        }
       return false;
    }

    /**
     * Calculates dimensions of photo
     * @param maxPhoto - maximum photo height
     * @param contWidth
     * @param contHeight
     * @param density
     * @param maximize - set true if re-sizing photo to make it larger
     * @return new maximum height for photo
     */
    public static int sizePhoto(int maxPhoto, int contWidth, int contHeight, int density,
            boolean maximize) {
        int photoSize = maxPhoto;

        // Maximizing doubles the base height before the container limits are applied.
        if (maximize)
            photoSize *= 2;

        // A zero container width or height means the size is unknown, and only the base or doubled
        // size is used.
        if ((contWidth != 0) && (contHeight != 0)) {
            // The photo is kept clear of a horizontal margin of 80 per 160 density units; at
            // density 320 that is 160, so a 600 wide container allows 440.
            if (photoSize > contWidth-density*80/160)
                photoSize = contWidth-density*80/160;
            // The vertical margin is 150 per 160 density units, so at density 320 a 900 high
            // container allows 600.
            if (photoSize > contHeight-density*150/160)
             photoSize = contHeight-density*150/160;
        }

        return photoSize;
    }

    /**
     * Scales bitmap to max* bounds (* over min of either width or height)
     * @param unscaledPhoto - source bitmap
     * @param maxPhoto - max dimension for new bitmap
     * @return resized bitmap
     */
    public static Bitmap scalePhoto(Bitmap unscaledPhoto, int maxPhoto) {
        float scaleFactor;
        Bitmap scaledBitmap=unscaledPhoto, resized;
        Canvas canvas;
        Paint paint;
        Rect srcRect, dstRect;

        int width = unscaledPhoto.getWidth();
        int height = unscaledPhoto.getHeight();

        // The longer side decides the factor so the whole image fits in a maxPhoto square; a
        // 400x200 photo with maxPhoto 200 gives 0.5 and becomes 200x100.
        if (width > height)
            scaleFactor = ((float) maxPhoto) / width;
        else
            scaleFactor = ((float) maxPhoto) / height;

        // The factor is compared before the x4 cap, so a bitmap already close to the target size
        // is returned as the same object.
        if ((scaleFactor > 0.9f) && (scaleFactor < 1.1f)) {
            // within 10% of the target size - keep the original
            return scaledBitmap;
        }
        else {

            // Upscaling is capped at four times, so a 50 pixel photo with maxPhoto 400 becomes
            // 200, not 400.
            if (scaleFactor > 4.0f) // limit the re-sizing up to x4
                scaleFactor = 4.0f;

            srcRect = new Rect(0,0,width,height);
            // Float to int compound assignment truncates the new sizes.
            width *= scaleFactor;
            height *= scaleFactor;
            dstRect = new Rect(0,0,width,height);
            resized = unscaledPhoto;

            // A size that rounds down to zero leaves the original bitmap as the result, since
            // createBitmap needs positive sizes.
            if ((width > 0) && (height > 0)) {
                scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(scaledBitmap);
                paint = new Paint();
                // Filtering smooths the image when it is scaled.
                paint.setFilterBitmap(true);
                canvas.drawBitmap(resized, srcRect,dstRect, paint);
            }

            return scaledBitmap;
        }
    }

    /**
     * Scales ImageView to max* bounds (* over min of either width or height)
     * @param image - ImageView to resize
     * @param width - original width
     * @param height - original height
     * @param maxPhoto - max dimension for new bitmap
     */
    public static void sizeImageView(ImageView image, int width, int height, int maxPhoto) {
        int newWidth, newHeight;
        float scaleFactor;
        ViewGroup.LayoutParams params;

        // The longer side decides the factor, as in scalePhoto, but the view is resized even when
        // the factor is near 1.
        if (width > height)
            scaleFactor = ((float) maxPhoto) / width;
        else
            scaleFactor = ((float) maxPhoto) / height;

        if (scaleFactor > 4.0f) // limit the re-sizing up to x4
            scaleFactor = 4.0f;

        newWidth = (int) (width * scaleFactor);
        newHeight = (int) (height * scaleFactor);
        
        params  = image.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With fixed layout sizes set above, FIT_CENTER scales the image inside them without the
        // view resizing itself.
        image.setAdjustViewBounds(false);
    }

    /**
     * Appends a single line to a log file
     * NOTE: DOES NO ERROR HANDLING !!
     * @param text String
     */
    public static void appendLog(String text){
        // The file sits under the GedStarPro folder on external storage; any IOException quietly
        // drops the line.
        File logFile = new File(Environment.getExternalStorageDirectory(),"GedStarPro/Logb4.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        try {
            // The writer opens in append mode, so earlier lines are kept.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.flush();
            buf.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Animation for fragments
     * @param ft FragmentTransaction to animate
     */
    public static void animateTransition(FragmentTransaction ft) {
            ft.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit,
                    R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Class<?> cls;
        Object   obj;
        Field    field;

        try {
            // The status bar height is read through reflection from the internal dimen class; any
            // failure returns 0.
            cls = Class.forName("com.android.internal.R$dimen");
            obj = cls.newInstance();
            field = cls.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Log a message to debug logCat
     * @param msg String msg to Log as a debug message
     */
    public static void logMsg(String msg) {
        Log.d("GedStar",msg);
    }

    public static void kludgeDelay() {
        // The 50 ms sleep applies only from API 24 and blocks the calling thread.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Thread.sleep(50);
            }
            catch (Exception e){} // kludge is ok to fail
        }
    }
}
