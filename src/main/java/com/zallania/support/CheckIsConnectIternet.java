package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Checks that the server answers, not just that a network exists. It sends a fixed 41-byte UDP
 * request to the cached primary address, then to the secondary, and any reply counts as success.
 */
public class CheckIsConnectIternet {
	/**
	 * checkConnectRes is reset to 0 at the start of each probe and set to 1 only when a reply
	 * arrives.
	 */
	public static int checkConnectReqSeq=0,checkConnectRes=0;

	public static CheckIsConnectIternet checkIsConnectIternet;
	
	public static CheckIsConnectIternet getCheck() {
		if (checkIsConnectIternet==null) {
			checkIsConnectIternet=new CheckIsConnectIternet();
		}
		return checkIsConnectIternet;

	}
	/**
	 * This only asks the platform whether an active network is available. Any exception, such as a
	 * missing context, yields false.
	 */
	public boolean isConnectNetWork() {
		try {
			ConnectivityManager manager = (ConnectivityManager) Constants.mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return (info != null && info.isAvailable());
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * DNS lookups happen only when both cached addresses are empty. With no reply, this blocks
	 * through two 10-second receive timeouts, so it cannot run on the main thread.
	 */
	public boolean checkInternet() {
		Log.i("devtag", "checkInternet1 ip1="+Constants.ip1);
		if (Constants.ip1.equals("") && Constants.ip2.equals("")) {		
			InetAddress ipAddr = null;
			String address;
			try {
				ipAddr = InetAddress.getByName(Constants.serverAddr.trim());
				address = ipAddr.getHostAddress();
			} catch (Exception e) {
				address="";
			}
			String address1="";
			try {
				// The backup host name is the server name with a "b-" prefix. A failed lookup
				// leaves it empty.
				ipAddr= InetAddress.getByName("b-"+Constants.serverAddr.trim());
				address1 = ipAddr.getHostAddress();
			} catch (Exception e) {
				address1="";
			}
			if (address.contains(":")) {
				address=BigIntToString(StringToBigInt(address));
			}
			if (address1.contains(":")) {
				address1=BigIntToString(StringToBigInt(address1));
			}
			if (Constants.mContext!=null) {
				// Addresses are stored per server name. Only non-empty results are written, so a
				// failed lookup keeps the previously stored address.
				SharedPreferences sharedPreferences=Constants.mContext.getSharedPreferences(""+Constants.serverAddr, Context.MODE_PRIVATE);
				if (address!=null&&!address.equals("")) {
					SharedPreferences.Editor Etitor=sharedPreferences.edit();
					Etitor.putString("ip1", address);
					Etitor.commit();
				}
				if (address1!=null&&!address1.equals("")) {
					SharedPreferences.Editor Etitor=sharedPreferences.edit();
					Etitor.putString("ip2", address1);
					Etitor.commit();
				}
				// Without a context both constants stay empty and the method returns false below.
				Constants.ip1=sharedPreferences.getString("ip1", "");
				Constants.ip2=sharedPreferences.getString("ip2", "");
			}	
			MyLog.write("devtag", "checkInternet2 ip1="+Constants.ip1+"Constants.ip2="+Constants.ip2+"serverAddr="+Constants.serverAddr);
		}
		if (Constants.ip1.equals("") && Constants.ip2.equals("")) {		
			return false;
		}
		checkConnectRes = 0;
		
		byte[] dataLenByte, seqByte, timeStampByte, certificateByte, terminalByte, dataByte;
		// Layout by offset: 0 length field, 2 sequence, 3 timestamp, 13 certificate, 23 terminal,
		// 31 eight zero bytes, 39 trailing short; 2+1+10+10+8+8+2 = 41 bytes.
		dataLenByte = ByteUtil.shortToByte((short) 2005);
		seqByte = "0".getBytes();
		timeStampByte = "0000000000".getBytes();
		certificateByte = "0000000000".getBytes();
		terminalByte = "00000001".getBytes();
		dataByte = new byte[8];

		byte[] pubHead = ByteUtil.shortToByte((short) 0);

		byte[] data = new byte[41];

		System.arraycopy(dataLenByte, 0, data, 0, 2);
		System.arraycopy(seqByte, 0, data, 2, 1);
		System.arraycopy(timeStampByte, 0, data, 3, 10);
		System.arraycopy(certificateByte, 0, data, 13, 10);
		System.arraycopy(terminalByte, 0, data, 23, 8);
		System.arraycopy(dataByte, 0, data, 31, 8);
		System.arraycopy(pubHead, 0, data, 39, 2);
		DatagramSocket socket = null;
		try {
			byte dataBuf[] = new byte[1000];
			Log.i("devtag", "send socket1 ip=" + Constants.ip1);
			socket = new DatagramSocket();
			socket.setSoTimeout(10 * 1000);
			
			DatagramPacket packet = new DatagramPacket(data, data.length,
					InetAddress.getByName(Constants.ip1), Constants.serverPort);
			int i = 0;
			// Three copies raise the chance that one survives UDP loss. A single reply is enough.
			while (i < 3) {
				socket.send(packet);
				i++;
			}
			Log.i("devtag", "send socket2");
				DatagramPacket Recpacket = new DatagramPacket(dataBuf, dataBuf.length);
				// A timeout throws SocketTimeoutException, which is an IOException, so it is
				// logged and the secondary address is tried.
				socket.receive(Recpacket);
				byte[] resByteLen = new byte[2];
				// The field at offset 39 is read only for logging. Any datagram marks success,
				// whatever its content.
				System.arraycopy(dataBuf, 39, resByteLen, 0, 2);
				int resLen = ByteUtil.bytesToShort(resByteLen, 0);
				Log.i("devtag", "send socket len=" + resLen);
				checkConnectRes = 1;
				Log.i("devtag", "send socket3");

		} catch (SocketException e) {
			e.printStackTrace();
			MyLog.write("devtag", "checkInternet error1="+e.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			MyLog.write("devtag", "checkInternet error2="+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.write("devtag", "checkInternet error3="+e.toString());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// The secondary address is tried only when the primary gave no reply.
		if (checkConnectRes != 1) {
			try {
				byte dataBuf[] = new byte[1000];
				Log.i("devtag", "send socket2 ip=" + Constants.ip2);
				socket = new DatagramSocket();
				socket.setSoTimeout(10 * 1000);
				
				DatagramPacket packet = new DatagramPacket(data, data.length,
						InetAddress.getByName(Constants.ip2), Constants.serverPort);
				int i = 0;
				while (i < 3) {
					socket.send(packet);
					i++;
				}
				Log.i("devtag", "send socket2");
					DatagramPacket Recpacket = new DatagramPacket(dataBuf, dataBuf.length);
					socket.receive(Recpacket);
				
					byte[] resByteLen = new byte[2];
					System.arraycopy(dataBuf, 39, resByteLen, 0, 2);
					int resLen = ByteUtil.bytesToShort(resByteLen, 0);
					Log.i("devtag", "send socket len=" + resLen);
					checkConnectRes = 1;
					Log.i("devtag", "send socket3");

			} catch (SocketException e) {
				e.printStackTrace();
				MyLog.write("devtag", "checkInternet error4"+e.toString());
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
				MyLog.write("devtag", "checkInternet error5"+e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				MyLog.write("devtag", "checkInternet error6"+e.toString());
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}

		Log.i("devtag", "checkConnectRes="+checkConnectRes);
		if (checkConnectRes != 1) {
			return false;
		} else {
			return true;
		}

	}
	public static BigInteger StringToBigInt(String IpAddr){
		String ipAddr=IpAddr.replace(" ","");
		byte[] bytes;
		if(ipAddr.contains(":")){
			bytes=ipv6ToBytes(ipAddr);
		}else{
			bytes=ipv4ToBytes(ipAddr);
		}
		return new BigInteger(bytes);
	}
	/**
	 * Returns the value's last four bytes as a dotted IPv4 string.
	 */
	public static String BigIntToString(BigInteger big){
		byte[] b=big.toByteArray();
		byte[] ip=Arrays.copyOfRange(b, 1, b.length);
		byte[] c=new byte[4];
		System.arraycopy(ip, ip.length-4, c, 0, 4);
		try {
			InetAddress ia =  InetAddress.getByAddress(c);
			String host = ia.toString();
			// InetAddress.toString gives "host/literal", and getByAddress sets no host, so the
			// text after the slash is the address.
			host=host.substring(host.indexOf('/')+1);
			return host.trim();
		} catch (UnknownHostException e) {
			throw new RuntimeException(e); 
		}
	}
	/**
	 * Returns five bytes: a zero sign byte, then four octets. It expects exactly four
	 * dot-separated decimal parts.
	 */
	private static byte[] ipv4ToBytes(String host) {
		byte[] addr = new byte[5];
		addr[0] = (byte) 0;

		int beginIdx = 0;
		int endIdx = host.indexOf(".");
		addr[1] = (byte) Integer.parseInt(host.substring(beginIdx, endIdx));

		beginIdx = endIdx + 1;
		endIdx = host.indexOf(".", beginIdx);
		addr[2] = (byte) Integer.parseInt(host.substring(beginIdx, endIdx));

		beginIdx = endIdx + 1;
		endIdx = host.indexOf(".", beginIdx);
		addr[3] = (byte) Integer.parseInt(host.substring(beginIdx, endIdx));

		beginIdx = endIdx + 1;
		endIdx = host.length();
		addr[4] = (byte) Integer.parseInt(host.substring(beginIdx, endIdx));
		return addr;
	}
	/**
	 * Returns seventeen bytes: a zero sign byte, then sixteen address bytes filled from the last
	 * group backwards.
	 */
	private static byte[] ipv6ToBytes(String host) {
		byte[] addr = new byte[17];
		addr[0] = (byte) 0;
		// Dropping one leading colon makes "::x" split into a single empty group, like "a::x".
		if (host.startsWith(":")) {
			host = host.substring(1);
		}
		String[] hexGroups = host.split(":");
		int byteIndex = 16;
		boolean needReverse = false;
		// An embedded IPv4 part fills two groups, hence the extra 1 in the zero count. For "1::2",
		// 9 - 3 = 6 zero groups, plus two groups, gives 16 bytes.
		for (int hexIndex = hexGroups.length - 1; hexIndex > -1; hexIndex--) {
			if (hexGroups[hexIndex].contains(".")) {
				needReverse = true;
				byte[] v4Addr = ipv4ToBytes(hexGroups[hexIndex]);
				addr[byteIndex--] = v4Addr[4];
				addr[byteIndex--] = v4Addr[3];
				addr[byteIndex--] = v4Addr[2];
				addr[byteIndex--] = v4Addr[1];
			} else if ("".equals(hexGroups[hexIndex])) {
				// fill the groups compressed by "::" with zeros
				int leftCount = (9 - (hexGroups.length + (needReverse ? 1 : 0)));

				for (int j = 0; j < leftCount; j++) {
					addr[byteIndex--] = (byte) 0;
					addr[byteIndex--] = (byte) 0;
				}
			} else {
				// The low byte goes to the higher index, keeping the array big-endian.
				int hexNum = Integer.parseInt(hexGroups[hexIndex], 16);
				addr[byteIndex--] = (byte) hexNum;
				addr[byteIndex--] = (byte) (hexNum >> 8);
			}
		}
		return addr;
	}

}
