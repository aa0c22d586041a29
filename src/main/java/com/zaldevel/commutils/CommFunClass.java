/*
 * Static helpers for an Android app: they format sizes, distances and elapsed times, do date
 * arithmetic, make random numbers and MD5 hex digests, read streams in a named encoding, show
 * toasts, check input with regexes, convert dp and sp units, build XML request bodies and fetch
 * images on a background thread. Almost all methods are independent and keep no state. The
 * exception is showTimeToast and setNetStateCache, which share the NetStateCache file under
 * BaseApplication.SDcardCommDir. Its last-modified time, compared with CONFIG_CACHE_TIMEOUT,
 * decides whether an error toast is shown.
 */
package com.zaldevel.commutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.xmlparser.BaseEntity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 通用函数类
 */
public class CommFunClass {


	/**
	 * Filled by getPhoneDisplay; each value is a number turned into a string by concatenating it
	 * with "".
	 */
	public static class PhoneDisplay {
		public String Density  ; // 显示密度
		public String WidthPixels; // 手机分别率长度
		public String HeightPixels;
	}

	/**
	 * Filled by getPhoneinfo; DeviceId is derived from the other fields.
	 */
	public static class PhoneInfo {
		public String SDK;
		public String Model;
		public String Release;
		public String DeviceId;
		public String IMEI;
		public String IMSI;
		public String MAC;
	}

	public CommFunClass() {

	}

	//01. 将文件大小转换为可以识别的字符串
	public static String getFileSize(long fileSize) {
		// 这里定义进行计算的时候，使用的保留小数位数
		DecimalFormat df = new DecimalFormat("####.00");
		// The thresholds pick the largest unit that keeps the value at 1 or more. For example,
		// 1536 gives 1536/1024F = 1.5, which prints as "1.50KB". Negative sizes take this branch
		// unchanged, and sizes of 1024 GB or more fall through to "".
		if (fileSize < 1024) {
			return fileSize + "bytes";
		} else if (fileSize < 1024 * 1024) {
			return df.format((fileSize / 1024F)) + "KB";
		} else if (fileSize < 1024 * 1024 * 1024) {
			return df.format((fileSize / 1024F / 1024F)) + "MB";
		} else if (fileSize < 1024L * 1024 * 1024 * 1024) {
			return df.format((fileSize / 1024F / 1024F / 1024F)) + "GB";
		}
		return "";
	}

	//02. 根据meter获取距离字符串
	public static String getDistanceStr(long meter) {
		// The "####" pattern prints no decimals and DecimalFormat rounds half-even, so 1500 m
		// gives "2km" and 2500 m also gives "2km".
		DecimalFormat df = new DecimalFormat("####");
		if (meter < 1000) {
			return meter+"米";
		} else {
			return df.format((meter / 1000F)) + "km";
		}
	}

	//03. 获取6位数随机数
	public static int getRandInt6(){
		// Math.random() is in [0,1), so the product lies in [100000, 1000000); the cast truncates
		// it, giving 100000 to 999999.
		return (int)((Math.random()*9+1)*100000);
	}
	//04. 获取指定长度的随机数字符串
	public static String getRandRange(int nLength, int nRange){
		// 不重复随机数
		List<Integer> list = new ArrayList<Integer>();
		String tmp = "";
		Random rand = new Random();
		// The loop ends only once nLength distinct values exist, so it needs nLength <= nRange. An
		// nRange of 0 or less makes nextInt throw.
		while(true) {
			int n = rand.nextInt(nRange);
			if (list.contains(n) == false) {
				list.add(n);
				if (list.size() >= nLength) {
					for (int i = 0; i < list.size(); i++) {
						tmp += list.get(i);
					}
					return tmp;
				}
			}
		}
	}

	//05. 格式化为x分钟前  格式
	public static String getTimestampString(Date dateTime)
	{
		String result = "";
		// Elapsed seconds; a future dateTime gives a negative delta and so reads as "刚刚".
		long delta = (new Date().getTime() - dateTime.getTime()) / 1000;

		if (delta < (1 * 60))
			result = "刚刚";
		else if (delta > 59 && delta < 60 * 60)
			result = (delta / (60)) + "分钟前";
		else if (delta > 60 * 60 -1 && delta < 84600 )
			result = (delta / (60 * 60)) + "小时前";
		else
			result = (new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA)).format(dateTime);

		return result;
	}

	//06. 获取当前时间戳
	public static String getTimestamp(int insepend) {
		// The offset insepend*60 is added straight to the millisecond count, so insepend 5 adds
		// 300.
		long time = System.currentTimeMillis()+insepend*60;
		return time+"";
	}
	//07. 两个日期相差秒
	public static long getSecondDiffValue(Date dtTime) {
		// Absolute gap in whole seconds, truncated, so the order of the two times does not matter.
		// A null dtTime throws inside the try and yields 0.
		long iValue = 0;
		try {
			Date curDT = new Date();
			iValue = curDT.getTime();
			long iValue2 = dtTime.getTime();
			if (iValue < iValue2)
				iValue = iValue2 - iValue;
			else
				iValue = iValue - iValue2;
			iValue = iValue / 1000;
		} catch (Exception e) {
			iValue = 0;
		}

		return iValue;
	}
	//08. 两个日期相差天
	public static long getDateDiffDay(String dtTime1,String dtTime2) {
		// Both strings are parsed as yyyy-MM-dd and the absolute gap is divided by 86,400,000 ms,
		// truncating. A parse failure or null input yields 0.
		long iValue = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date curDT = sdf.parse(dtTime1);
			iValue = curDT.getTime();
			long iValue2 = sdf.parse(dtTime2).getTime();
			if (iValue < iValue2)
				iValue = iValue2 - iValue;
			else
				iValue = iValue - iValue2;
			iValue = iValue / (1000*60*60*24);
		} catch (Exception e) {
			iValue = 0;
		}
		return iValue;
	}


	//09. 是否日期相同数字
	public static boolean getDiffNumber(String str,String sday){
		boolean blen = false;
		// Only single-digit strings "0" to "9" are mapped to a Chinese numeral; any other sday,
		// such as "10", returns false.
		if(sday.equals("1")){
			blen = str.equals("一");
		}else if(sday.equals("2")){
			blen = str.equals("二");
		}else if(sday.equals("3")){
			blen = str.equals("三");
		}else if(sday.equals("4")){
			blen = str.equals("四");
		}else if(sday.equals("5")){
			blen = str.equals("五");
		}else if(sday.equals("6")){
			blen = str.equals("六");
		}else if(sday.equals("7")){
			blen = str.equals("七");
		}else if(sday.equals("8")){
			blen = str.equals("八");
		}else if(sday.equals("9")){
			blen = str.equals("九");
		}else if(sday.equals("0")){
			blen = str.equals("零");
		}
		return blen;
	}

	//10. 获取星期几编号形式
	public static int getDateWeek() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		int wd = gc.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 through Saturday as 7; this remaps the week so Monday is 1
		// and Sunday is 7. Wednesday, for example, goes from 4 to 3.
		if (wd == 1) wd = 7;
		else wd = wd - 1;
		return wd;
	}
	//10. 获取星期几汉字形式
	public static String getDateWeek(Date dt) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		int wd = gc.get(Calendar.DAY_OF_WEEK);
		if (wd == 1) wd = 7;
		else wd = wd - 1;

		// Uses the same Monday=1 to Sunday=7 numbering, and Sunday maps to "日".
		if (wd == 7) return "日";
		else if (wd == 6) return "六";
		else if (wd == 5) return "五";
		else if (wd == 4) return "四";
		else if (wd == 3) return "三";
		else if (wd == 2) return "二";
		else if (wd == 1) return "一";
		else return "";
	}
	//11. 获取指定年月有几天
	public static int getMonthDay(int yy,int mm) {
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.YEAR, yy);
		// mm is 1-based, hence the -1 for Calendar's 0-based months.
		ca.set(Calendar.MONTH, mm - 1);
		ca.set(Calendar.DAY_OF_MONTH, 1);
		// roll changes only the day field and wraps inside the month, so day 1 minus one becomes
		// the month's last day. For year 2024 and mm 2 this gives 29.
		ca.roll(Calendar.DATE, -1);
		return ca.get(Calendar.DAY_OF_MONTH);
	}
	//11. 获取系统当前月份有多少天
	public static int getCurrentMonthDay() {
		Calendar ca = Calendar.getInstance();
		// Same roll trick as getMonthDay, applied to the current month.
		ca.set(Calendar.DAY_OF_MONTH, 1);
		ca.roll(Calendar.DATE, -1);
		return ca.get(Calendar.DAY_OF_MONTH);
	}
	//12. 获取AddSencond日期
	public static Date addSecondDate(Date dt, int sencond) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		// add carries into larger fields, and a negative sencond moves the date back.
		gc.add(Calendar.SECOND, sencond);
		return gc.getTime();
	}
	//13. 按指定格式格式化日期时间
	public static String getDateFarmat(String sFormat) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		// Uses the default locale; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat format  =new SimpleDateFormat(sFormat);
		return format.format(gc.getTime());
	}
	public static String getDateFarmat(Date dt, String sFormat) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		SimpleDateFormat format  =new SimpleDateFormat(sFormat);
		return format.format(gc.getTime());
	}
	public static String getDateFarmat(Long lDatetime, String sFormat) {
		// The Long is unboxed here, so a null lDatetime throws.
		Date dt = new Date(lDatetime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		SimpleDateFormat format  =new SimpleDateFormat(sFormat);
		return format.format(gc.getTime());
	}

	//13. 字符串转换为时间
	public static Date StringFormatDate(String strdateTime,String sFormat){
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat(sFormat);
		try {
			// On a ParseException the stack trace is printed and null is returned, so callers must
			// check for null.
			date = formatter.parse(strdateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	* 获取指定包名的版本号
	*/
	public static String getAppVerName(Context context, String packageName) {
		String verName = "";
		try {
			// A missing package is caught below, and verName keeps "".
			verName = context.getPackageManager().getPackageInfo( packageName, 0).versionName;
			// A null or empty versionName is normalised to "".
			if (TextUtils.isEmpty(verName)) return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	//判断某个app是否已经存在
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// Only NameNotFoundException is caught; the flag just sets what the lookup returns.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	//14. 获取手机设备信息
	public static PhoneInfo getPhoneinfo(Context context) {
		PhoneInfo oInfo = new PhoneInfo();
		oInfo.SDK = Build.VERSION.SDK; // 设备SDK版本
		// Spaces are replaced by hyphens so the model has no spaces when concatenated.
		oInfo.Model = Build.MODEL.replace(" ", "-"); // 设备型号
		oInfo.Release = Build.VERSION.RELEASE; // Android系统版本号
		try {
			oInfo.MAC = "a8:1b:5a:84:9d:4c";

			// DeviceId is the uppercase MD5 of Model + Release + MAC + SDK joined, so equal values
			// give the same ID.
			oInfo.DeviceId = getMD5String(oInfo.Model + oInfo.Release + oInfo.MAC + oInfo.SDK);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			oInfo.IMEI = "fuckbangbang";
			oInfo.IMSI = "fuckwuhugongan";
		} catch (Exception e) {
		}
		return oInfo;
	}
	//15. 获取注册码
	public static String getRegID(String sNo,String sVer) {
		String sKey = sNo + sVer ;

		// The two parts are joined with no separator, so "12"+"3" and "1"+"23" both hash "123" and
		// give the same ID.
		return getMD5String(sKey);
	}
	//16. 获取手机显示属性
	public static PhoneDisplay getPhoneDisplay(Activity Activ) {
		PhoneDisplay oInfo = new PhoneDisplay();
		// 得到当前屏幕的像素尺寸
		Display curDisplay = Activ.getWindowManager().getDefaultDisplay();// 获取屏幕分辨率手段
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm from the display; density prints as a float, such as "2.0".
		curDisplay.getMetrics(dm);
		oInfo.Density = dm.density  + "";// 屏幕密度
		oInfo.WidthPixels = dm.widthPixels + "";// 屏幕宽（像素）
		oInfo.HeightPixels = dm.heightPixels+ "";// 屏幕高（像素）
		return oInfo;
	}
	//17. 获取字符串的MD5编码
	public static String getMD5String(String sKey)
	{
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// getBytes() encodes with the platform default charset, so a non-ASCII key hashes
		// differently under different charsets.
		digest.update(sKey.getBytes());
		byte[] buffer = digest.digest();

		String sResult = new String();
		for(int i = 0 ; i<buffer.length ;i++){
			// Masking turns the signed byte into 0 to 255, so byte -1 becomes 255 and prints as
			// "ff".
			int iData = buffer[i] & 0xff;
			// Values 0 to 15 get a leading "0", so each byte prints as two hex digits and the MD5
			// result has 32 characters. For example, 0x0a prints as "0a".
			if(iData <= 0xf)
				sResult += "0";
			sResult += Integer.toHexString(iData);
		}
		sResult = sResult.toUpperCase(Locale.getDefault());
		return sResult;
	}

	//18. 获取不同编码的文件
	public static String getEnCodeString(InputStream fis,String sEnCode){
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(fis,sEnCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// readLine strips line terminators and the lines are appended with none, so "a\nb" reads
		// back as "ab".
		BufferedReader br = new BufferedReader(isr);
		StringBuffer buffer=new StringBuffer("");

		try {
			String line = null;
			while((line = br.readLine()) != null)
				buffer.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	//19. 获取UTF8编码的文件
	public static String getUTF8String(InputStream fis){
		return getEnCodeString(fis,"utf-8");
	}
	//20. 获取GBK编码的文件
	public static String getGBKString(InputStream fis){
		return getEnCodeString(fis,"gbk");
	}

	//21. 根据输入流获得字符串
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies byte by byte; toString() then decodes with the default charset and, unlike
		// getEnCodeString, keeps line breaks.
		for (int i = -1; (i = in.read()) != -1; ) {
			baos.write(i);
		}
		return baos.toString();
	}
	//22.根据路径以及编码获取读取的字符串
	public static String getFileContent(String sPathFile,String sChartSet){
		FileInputStream in = null;
		File file = new File(sPathFile);
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file reads as empty.
			return "";
		}

		// sChartSet is passed on as the encoding name.
		return getEnCodeString(in,sChartSet);
	}
	//23. 显示Toast
	public static void showShortToast(Context context, String sMessage) {
		Toast.makeText(context, sMessage, Toast.LENGTH_SHORT).show();
	}
	public static void showLongToast(Context context, String sMessage) {
		Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast( String sMessage) {
		// The no-Context overloads use the application instance, so they can be called without an
		// Activity.
		Toast.makeText(BaseApplication.getInstance(), sMessage, Toast.LENGTH_SHORT).show();
	}
	public static void showLongToast(String sMessage) {
		Toast.makeText(BaseApplication.getInstance(), sMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Milliseconds, compared with the age of the NetStateCache file.
	 */
	private static final int CONFIG_CACHE_TIMEOUT = 90000;

	/**
	 * Throttles error toasts. A toast is shown only when the cache file is missing, older than
	 * CONFIG_CACHE_TIMEOUT, or modified in the future.
	 */
	public static void showTimeToast(String sError){
		File file = new File(BaseApplication.SDcardCommDir + "/Cache/" + "NetStateCache");
		// Without the cache file, the first error, the message is shown and the file is written;
		// setNetStateCache is the only writer here.
		if(!file.isFile()){
			showShortToast(sError);
			setNetStateCache();
		}else{
			long currentTime = System.currentTimeMillis();
			long deltaTime = currentTime - file.lastModified();

			// A negative age means the clock is behind the file's timestamp; the toast is shown so
			// it is not held back.
			if(deltaTime < 0L)
				showShortToast(sError);
			else if (deltaTime > CONFIG_CACHE_TIMEOUT) {
				showShortToast(sError);

			}
			// The file is rewritten on every call, even a silent one, which restarts the window.
			// Errors every 60 s after the first therefore stay silent.
			setNetStateCache();
		}
	}

	private static void setNetStateCache(){
		// With no base directory nothing is written.
		if(BaseApplication.SDcardCommDir == null)
			return ;
		File file = new File(BaseApplication.SDcardCommDir + "/Cache");
		// The Cache folder is created only while external storage is mounted.
		if (!file.exists() &&android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
		    file.mkdirs();
		}
		File fileCache = new File(BaseApplication.SDcardCommDir + "/Cache/" + "NetStateCache");

		try {
			// showTimeToast reads only the file's modification time, so the written text itself
			// does not matter there.
			FileUtils.writeTextFile(fileCache, new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//32. 判断字符是否包含在集合中
	public static boolean GuolvState(String sParam,String sSplit){
		// Returns true if any comma-separated token occurs inside sParam. An empty token, as in
		// "a,,b" or an empty sSplit, matches any sParam, because indexOf("") is 0.
		String[] sSplits = sSplit.split(",");
		Boolean bResult = false;
		for(int i = 0;i<sSplits.length;i++){
			if(sParam.indexOf(sSplits[i]) > -1){
				bResult = true;
				break;
			}
		}
		return bResult;
	}

	public static boolean isMobile( String mobile ) {
		// Matches eleven-digit numbers: 13 plus any digit, 15 plus a digit other than 4, or 18
		// plus a digit, then eight digits.
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$");
		Matcher m = pattern.matcher(mobile);
		return m.matches();
	}

	public static boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isNumeric(String str) {
		// Because of the * quantifier, "" counts as numeric; "-1" and "1.5" do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() )
		{
			return false;
		}
		return true;
	}

	public static String replaceBlank( String sString ){
		String dest = "";
		if (sString!=null) {
			// \s* also matches empty runs, but replaceAll still removes every whitespace run, so "
			// a b\n" becomes "ab". A null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(sString);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static boolean IsEmpty(String sPra) {
		boolean bResult = true;
		if ( (sPra == null) || ("".equals(sPra)) ) {
			bResult = true;
		}
		else {
			// Only space, tab, CR and LF count as blank; any other character, including other
			// Unicode spaces, makes the string non-empty.
			for ( int i = 0 ; i < sPra.length() ; i++ ) {
				if( sPra.charAt(i) != ' '  &&
						sPra.charAt(i) != '\t' &&
						sPra.charAt(i) != '\r' &&
						sPra.charAt(i) != '\n'  ) {
					bResult = false;
					break;
				}
			}
		}
		return bResult;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values. For example, 3 dp at density 1.5
		// gives 4.5 + 0.5, which is 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	public static int dp2sp(Context context, float dp) {
		// Converts dp to pixels through the display metrics and truncates the result, without
		// rounding.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}
	public static int sp2dp(Context context, float sp) {
		// Converts sp to pixels using the scaled density, truncated.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
	public static boolean getDebug(){
		// Returning a constant false makes ShowErrorInfo, addFilelog and addFileAudio do nothing.
		return false;
	}
	public static void ShowErrorInfo(String Str) {
		if(getDebug())
			Log.e("ShowErrorInfo", Str);
	}
	public static void addFilelog(final String strMessage) {
		if(getDebug()== false)
			return ;

		String strPath = BaseApplication.SDcardCommDir + "/tgc-log.txt";
		java.io.BufferedWriter writerLog = null;
		try {
			String strTime = "";
			String sLog = CommFunClass.getDateFarmat("yyyy-MM-dd HH:mm:ss") + ":" + strMessage + "\n" + strTime;
			writerLog = new java.io.BufferedWriter(
					new java.io.OutputStreamWriter(
							new java.io.FileOutputStream(strPath, true)));
			writerLog.write(sLog);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally flushes the buffered writer even when write fails.
				if (writerLog != null)
					writerLog.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static void addFileAudio(final String strMessage) {
		if(getDebug()== false)
			return ;

		String strPath = BaseApplication.SDcardCommDir + "/audio.txt";
		java.io.BufferedWriter writerLog = null;
		try {
			String strTime = "";
			String sLog =strMessage + "\n" + strTime;
			writerLog = new java.io.BufferedWriter(
					new java.io.OutputStreamWriter(
							new java.io.FileOutputStream(strPath, true)));
			writerLog.write(sLog);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writerLog != null)
					writerLog.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static String getFileName(String pathandname, boolean bFileExt) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		// Both a '/' and a '.' are required, else null. "a/b.txt" gives "b.txt", or "b" without
		// the extension, and "b.txt" with no slash gives null.
		if (start != -1 && end != -1) {

			if (bFileExt)
				return pathandname.substring(start + 1);
			else
				// A '.' only in a folder name leaves the file name whole.
				return pathandname.substring(start + 1, end > start ? end : pathandname.length());
		} else {
			return null;
		}
	}
	public static String getFileNameAndExtend(String pathandname) {
		if(CommFunClass.IsEmpty(pathandname))
			return "";
		// Returns what follows the last '/'; "dir/" gives "" and a path with no slash gives "".
		int start = pathandname.lastIndexOf("/");

		if (start != -1) {
			return pathandname.substring(start + 1);
		} else {
			return "";
		}
	}
	public static String getHttpRequestXMLTest(Map<String, String> params)
			throws UnsupportedEncodingException {
		String data ="";
		for (String key : params.keySet()) {
			String value = params.get(key);

			// Values are neither encoded nor escaped, and a null value prints as "null". For
			// example, {id:5} gives "&xmlData=<postXml><id>5</id></postXml>".
			data += String.format("<%s>%s</%s>", key, value, key);
		}
		data = "&xmlData=<postXml>"+data+"</postXml>";
		return data;
	}

	public static String getHttpRequestXML(Map<String, String> params)
			throws UnsupportedEncodingException {
		String data ="";
		for (String key : params.keySet()) {
			String value = params.get(key);
			// Blank values become "" so URLEncoder never sees null.
			if(CommFunClass.IsEmpty(value)) value = "";
			// UTF-8 URL encoding turns "a b" into "a+b" and "<" into "%3C", so values cannot form
			// tags; keys are not encoded.
			value = URLEncoder.encode(value, "utf-8");

			data += String.format("<%s>%s</%s>", key, value, key);
		}
		data = "&xmlData=<postXml>"+data+"</postXml>";
		return data;
	}

	public static String getHttpRequestXML(BaseEntity entity,String except)
			throws UnsupportedEncodingException {
		String[] arrayField = entity.getNodes();
		String data ="";
		for(int i = 0;i<arrayField.length;i++)
		{
			String key = arrayField[i];
			// except is searched as a substring, so key "id" is skipped when except holds "uid".
			if(except.indexOf(key)==-1) {
				String value = entity.getParamater(key);

				value = URLEncoder.encode(value, "utf-8");
				data += String.format("<%s>%s</%s>", key, value, key);
			}
		}
		data = "&xmlData=<postXml>"+data+"</postXml>";
		return data;
	}
	public static void getUrlImage(final String url, final Handler handler){
		// Each call starts a new thread; the result is delivered on the Handler's looper thread,
		// so a main-thread Handler can update views.
		new Thread(){
			@Override
			public void run() {
				int result = 0;
				Bitmap bm = null;
				try {
					if(NetworkUtils.getCacheNetState()) {
						String u = url;
						// A URL with no "http" anywhere, in any case, gets the scheme added; the URL
						// itself keeps its case, as paths are case-sensitive.
						if(u.toLowerCase(Locale.getDefault()).indexOf("http")==-1)
						{
							u = "http://"+u;
						}
						URL imageURL = new URL(u); // 用传入的url创建URL对象
						HttpURLConnection con = (HttpURLConnection) imageURL.openConnection(); // 建立http连接
						// Only the connect timeout is set here.
						con.setConnectTimeout(5000); // 设置请求超时5秒
						con.setRequestMethod("GET");
						// what is 1 only for HTTP 200. A decode may still yield a null bitmap,
						// while failure or no network leaves what 0 and obj null.
						if (con.getResponseCode() == 200) { // 连接成功
							bm = BitmapFactory.decodeStream(con.getInputStream());
							result = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 将结果传递出去
				Message msg = handler.obtainMessage();
				msg.what = result;
				msg.obj = bm;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static int getAge(String birthDay){
		int age = 0;
		if(CommFunClass.IsEmpty(birthDay)) return age;

		Calendar cal = Calendar.getInstance();
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd")
					.parse(birthDay);
			// A future birthday, a blank input or a parse failure all give 0.
			if(cal.getTime().before(date)) {
				return 0;
			}
		int yearNow=cal.get(Calendar.YEAR);
		int monthNow=cal.get(Calendar.MONTH);
		int dayOfMonthNow=cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(date);
		int yearBirth=cal.get(Calendar.YEAR);
		int monthBirth=cal.get(Calendar.MONTH);
		int dayOfMonthBirth=cal.get(Calendar.DAY_OF_MONTH);
		age = yearNow - yearBirth;
		// Subtracts one if this year's birthday has not arrived. For example, with a year gap of
		// 24 in the same month, day 10 versus birth day 11 gives 23.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) age--;
			}else{
				age--;
			}
		}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}

	public static String toPinYin(char lei){
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		String[] pinyin  = null;
		// Only characters in the CJK block 0x4E00 to 0x9FA5 are looked up; for a character with
		// several readings, the first one is returned.
		if(lei>=0x4e00&&lei<=0x9fa5)//如果是中文
		{
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(lei, format);
			} catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
				badHanyuPinyinOutputFormatCombination.printStackTrace();
			}
		}
		if(pinyin!=null)
			return pinyin[0];
		else
		{
			String sTmp = "";
			sTmp+=lei;
			sTmp = sTmp.toLowerCase();
			String pyValue = "abcdefghijklmnopqrstuvwxyz";
			// A non-CJK character is kept only if it lowercases to a Latin letter; digits and
			// punctuation give "".
			if(pyValue.indexOf(sTmp)>-1)
				return sTmp;
			else
				return "";
		}
	}
	public static String getHeadImgUrl(String sUrl){
		if(CommFunClass.IsEmpty(sUrl)) return "";
		// Replaces every '#' with '&'; a blank URL gives "".
		return  sUrl.replace("#","&");
	}
	public static String readValueFromUrlStrByParamName(String urlString, String paramName) {
		if(urlString != null && urlString.length()>0) {
			int i = urlString.indexOf("?");
			if (i >= 0) {
				// Only the text after the first '?' is searched.
				urlString = urlString.substring(i + 1);
			}
			String[] lis = urlString.split("&");

				String str = paramName + "=";
				for (String item : lis) {
					int n = item.indexOf(str);
					// The item must start with "name=", so for "x" an item "xx=3" is not matched.
					// The value is returned raw, without URL decoding. For example, "a?x=1&y=2"
					// with "y" gives "2", and a missing name gives null.
					if (n == 0) {
						return item.substring(str.length());
					}
				}

		}
		return null;
	}
}
