/*
 * Holds process-wide settings as static fields. Fixed codes such as call results and call-log
 * types are final, while session values such as server addresses, video settings and run flags are
 * mutable and can be written by any code.
 */
package com.zallania.android.mobile_emergency.app.utils;

public class BusinessConstants {
	public static final int HEART_BEAT_INTERVAL = 30*1000;
	
	public static String businessTitle = "";
	
	   public static boolean isRunning = true;
	   
	   public static boolean isVideocallRunBack = true;
	   
	   public static boolean isBroadcastRecvRunBack = true;
	   
	   public static boolean isBroadcastSendRunBack = true;
	   
	   public static boolean isConferenceRunBack = true;
	  
	   /**视频通话结果 成功**/
	   public static final byte VIDEOCALL_RESULT_SUCCESS = (byte)0x01;
	   /**视频通话结果  对方不在线**/
	   public static final byte VIDEOCALL_RESULT_NOTONLINE = (byte)0x02;
	   /**视频通话结果 占线**/
	   public static final byte VIDEOCALL_RESULT_BUSSY = (byte)0x03;
	   /**视频通话结果 对方无应答**/
	   public static final byte VIDEOCALL_RESULT_NOANSWER = (byte)0x04;
	   /**视频通话结果 对方拒绝**/
	   public static final byte VIDEOCALL_REFUSED = (byte)0x05;
	   
	   /**
	    * These call-log types are ints, separate from the byte result codes above, and the two
	    * sets are not interchangeable.
	    */
	   public static final int VIDEO_CALL_DIALLED = 1;
	   public static final int VIDEO_CALL_RECEIVED = 2;
	   public static final int VIDEO_CALL_UNRECEIVED = 3;
	   
	   
	   /**Xml文件更新**/
	   public static String xmlURL = "";
	   
	   public static String ip;
	   
	   public static String domain;
	   
	   public static String loginIpErrorInfo = "";
	   /**登录时候的服务器ip地址**/
	   public static String serverIp;
	   /**本地ip地址**/
	   public static String localIP;
	   
	   public static int rosterPermission = -1;
	   
	   
	   //是否记住密码
	   public static boolean isRemberPwd = true;
	   
	   //个人首选头像
	   public static String bagImage = "default1";
	   
	    /**
	     * The resolution string and width and height describe the same size, but nothing here
	     * keeps them in step, so changing one means updating the others.
	     */
	    public static String resolution = "320*240";
	    
	    public static int width = 320;
	    
	    public static int height = 240;
	    
	    public static String bitrate = "Medium";
	    
	    public static int mapAccess = 0;
	    
	    /**
	     * The defaults are two spaces rather than empty strings.
	     */
	    public static String building = "  ";
	    public static String role = "  ";
	    /**
	     * This is a separate field from Constants.sysVolum, which is what VideoCallSound restores
	     * the volume from.
	     */
	    public static int sysVolum = 0;
	    
	    public static String teacherId = "";
}
