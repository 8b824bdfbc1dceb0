/*
 * Converts numbers to and from little-endian byte arrays, lowest byte at index 0, and extracts
 * zero-terminated UTF-8 strings from byte buffers. The string path runs getStringFromByteBuffer
 * into getStringFromByteArray, which slices with getByteArrayFromByteArray and decodes with
 * byteArrayToString; these four report failure by returning null rather than throwing.
 */
package com.zallania.jalsatec.utils;

import java.nio.ByteBuffer;

public class ByteUtil {
	
	public static byte[] DoubleToArray(double arrayLength) {  
	    // Raw bits keep NaN payloads as they are; 1.0 (bits 0x3FF0000000000000) becomes 00 00 00
	    // 00 00 00 F0 3F.
	    long value = Double.doubleToRawLongBits(arrayLength);  
	    byte[] byteRet = new byte[8];  
	    byteRet[0] = (byte) (value & 0xff);  
	    byteRet[1] = (byte) ((value >> 8) & 0xff);  
	    byteRet[2] = (byte) ((value >> 16) & 0xff);  
	    byteRet[3] = (byte) ((value >> 24) & 0xff);  
	    byteRet[4] = (byte) ((value >> 32) & 0xff);  
	    byteRet[5] = (byte) ((value >> 40) & 0xff);  
	    byteRet[6] = (byte) ((value >> 48) & 0xff);  
	    byteRet[7] = (byte) ((value >> 56) & 0xff);  
	    return byteRet;  
	}  
	public static double getDouble(byte[] value)  {  
	    // Each byte sign-extends when widened, so after it is OR-ed in, the mask clears the copied
	    // sign bits above it; the last byte needs no mask because its shift pushes those bits past
	    // bit 63.
	    long l = value[0]; 
	    l &= 0xff; 
	    l |= ((long) value[1] << 8);  
	    l &= 0xffff;  
	    l |= ((long) value[2] << 16);  
	    l &= 0xffffff;  
	    l |= ((long) value[3] << 24);  
	    l &= 0xffffffffl;  
	    l |= ((long) value[4] << 32);  
	    l &= 0xffffffffffl;  
	    l |= ((long) value[5] << 40);  
	    l &= 0xffffffffffffl;  
	    l |= ((long) value[6] << 48);  
	    l &= 0xffffffffffffffl;  
	    l |= ((long) value[7] << 56);  
	    return Double.longBitsToDouble(l);  
	}  
	
	public static String intToIPStr(int ipInt){
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((ipInt & 0xFF)));
        sb.append(".");
        sb.append(String.valueOf((ipInt & 0xFFFF) >>> 8));
        sb.append(".");
        sb.append(String.valueOf((ipInt & 0xFFFFFF) >>> 16));
        sb.append(".");
        //因为ipInt的第32位为符号位移动时需要考虑
        sb.append(String.valueOf((ipInt >>> 24)));
        return sb.toString();
	}
	
	/**
	 * Same little-endian layout as uintToBytes(int).
	 */
	public static byte[] int2byte(int res) { 
	    byte[] targets = new byte[4];
	     
	    targets[0] = (byte) (res & 0xff);// 最低位 
	    targets[1] = (byte) ((res >> 8) & 0xff);// 次低位 
	    targets[2] = (byte) ((res >> 16) & 0xff);// 次高位 
	    targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。 
	    return targets; 
	}
	
	/**
	 * 将一个字节数组转为int表示
	 * @param bytes 4个字节数组表示的整数
	 * @param index 数组的 开始位置
	 * @return 相应的int表示
	 */
	public static int bytesToInt(byte[] bytes,int index) {
	    // Masks stop sign extension, so bytes FF 00 00 00 give 255, not -1; reads index through
	    // index+3.
	    int addr = bytes[index + 0] & 0xFF;
	    addr |= ((bytes[index + 1] << 8) & 0xFF00);
	    addr |= ((bytes[index + 2] << 16) & 0xFF0000);
	    addr |= ((bytes[index + 3] << 24) & 0xFF000000);
	    return addr;
	}
	
	/**
	 * 将两个字节数组转成m为int表示,相当于将int转成了ushort\
	 * @param bytes
	 * @param index
	 * @return
	 */
	public static int bytesToShort(byte[] bytes,int index) {
	    // The result stays in 0..65535.
	    int addr = bytes[index + 0] & 0xFF;
	    addr |= ((bytes[index + 1] << 8) & 0xFF00);
	    return addr;
	}
	
	/** 
	 * Creates a new byte array containing all of the elements of 
	 * a short. 
	 * 
	 * @param i value 
	 * @return byte array 
	 */ 
	public static byte[] shortToByte(short i) { 
	    // Two bytes, low byte first; short -2 gives FE FF.
	    int number = i; 
	    byte[] abyte = new byte[2]; 
	    for (int k = 0; k < abyte.length; k++) { 
	        Integer integer1 = Integer.valueOf(0xff & number); 
	        abyte[k] = integer1.byteValue(); 
	        number = number >> 8; 
	    } 
	    return abyte; 
	}
	
	/** 
	 * Creates a new byte array containing all of the elements of 
	 * a long. 
	 * 
	 * @param number value 
	 * @return byte array 
	 */ 
	public static byte[] longToByte(long number) { 
	    byte[] b = new byte[8]; 
	    for (int i = 0; i < b.length; i++) { 
	        Long mm = Long.valueOf(0xff & number); 
	        b[i] = mm.byteValue(); 
	        number = number >> 8; 
	    } 
	    return b; 
	}
	
	/** 
	 * 将字节数组转换为 long 类型的数值 
	 * @param b 字节数组，长度为8或4 
	 * @return long 类型的数值 
	 */
	public static long byteToLong(byte[] b) {  
		// Only arrays of exactly 8 or 4 bytes are decoded; null or any other length returns 0, the
		// same as a decoded zero.
		if(b!=null&&b.length==8){
			try{
				long s = 0; 
			    long s0 = b[0] & 0xff;// 最低位  
			    long s1 = b[1] & 0xff;  
			    long s2 = b[2] & 0xff;  
			    long s3 = b[3] & 0xff; 
			  
			  
			    long s4 = b[4]& 0xff;
			    long s5 = b[5]& 0xff;  
			    long s6 = b[6]& 0xff;  
			    long s7 = b[7]& 0xff; 
			     
			    // s0不变  
			    s1 <<= 8;  
			    s2 <<= 16;  
			    s3 <<= 24;
			  
			    s4 <<= 32;  
			    s5 <<= 40;  
			    s6 <<= 48;  
			    s7 <<= 56; 
			    s = s0 | s1 | s2 | s3 |s4 | s5 | s6 | s7; 
			    return s;  	
			}catch(Exception e){
			}
		}else if(b!=null&&b.length==4){
			try{
				// The 4-byte result passes through an int, so a top byte of 0x80 or above gives a
				// negative long: FF FF FF FF returns -1.
				int s = 0; 
			    long s0 = b[0] & 0xff;// 最低位  
			    long s1 = b[1] & 0xff;  
			    long s2 = b[2] & 0xff;  
			    long s3 = b[3] & 0xff; 
			     
			    // s0不变  
			    s1 <<= 8;  
			    s2 <<= 16;  
			    s3 <<= 24;
			  
			    s = (int) (s0 | s1 | s2 | s3); 
			    return s;  	
			}catch(Exception e){
			}
		}
	    return 0;  
	}  
	/**
	 * 将字节数组转换为 long 类型的数值
	 * @param b 字节数组，长度为8或4
	 * @param index 未使用
	 * @return long 类型的数值
	 */
	public static long bytesToLong(byte[] b,int index) {
		// Same decoding as byteToLong, always from position 0.
		if(b!=null&&b.length==8){
			try{
				long s = 0; 
			    long s0 = b[0] & 0xff;// 最低位  
			    long s1 = b[1] & 0xff;  
			    long s2 = b[2] & 0xff;  
			    long s3 = b[3] & 0xff; 
			  
			  
			    long s4 = b[4]& 0xff;
			    long s5 = b[5]& 0xff;  
			    long s6 = b[6]& 0xff;  
			    long s7 = b[7]& 0xff; 
			     
			    // s0不变  
			    s1 <<= 8;  
			    s2 <<= 16;  
			    s3 <<= 24;
			  
			    s4 <<= 32;  
			    s5 <<= 40;  
			    s6 <<= 48;  
			    s7 <<= 56; 
			    s = s0 | s1 | s2 | s3 |s4 | s5 | s6 | s7; 
			    return s;  	
			}catch(Exception e){
			}
		}else if(b!=null&&b.length==4){
			try{
				int s = 0; 
			    long s0 = b[0] & 0xff;// 最低位  
			    long s1 = b[1] & 0xff;  
			    long s2 = b[2] & 0xff;  
			    long s3 = b[3] & 0xff; 
			     
			    // s0不变  
			    s1 <<= 8;  
			    s2 <<= 16;  
			    s3 <<= 24;
			  
			    s = (int) (s0 | s1 | s2 | s3); 
			    return s;  	
			}catch(Exception e){
			}
		}
		return 0;
	}
	
	/**
	 * Only the low 16 bits are kept; 65536 encodes as 00 00.
	 */
	public static byte[] ushortToBytes(int i){
		byte[] targets = new byte[2];
		targets[0]= (byte) (i & 0xff);
		targets[1]= (byte)((i>>8)&0xff);
		return targets;
	}
	public static void ushortToBytes(int i,byte[] targets,int index){
		targets[index + 0] = (byte) (i & 0xff);
		targets[index + 1] = (byte)((i>>8)&0xff);
	}
	/**
	 * Writes four little-endian bytes in place; the caller must leave room up to index+3.
	 */
	public static void uintToBytes(int i,byte[] targets,int index){
		targets[index + 0] = (byte) (i & 0xff);
		targets[index + 1] = (byte)((i>>8)&0xff);
		targets[index + 2] = (byte) (i>>16&0xFF);
		targets[index + 3] = (byte) (i>>24&0xFF);
	}
	
	public static byte[] uintToBytes(int i){
		byte[] targets = new byte[4];
		targets[0]= (byte) (i & 0xff);
		targets[1]= (byte)((i>>8)&0xff);
		targets[2]= (byte)((i>>16)&0xff);
		targets[3]= (byte) (i>>24&0xFF);
		return targets;
	}
	
	public static String getStringFromByteBuffer(ByteBuffer mPackData,int offset,int length){
		try{
			// array() needs an accessible backing array; offset counts from the array start, not
			// from the buffer's position.
			if(mPackData!=null&&mPackData.capacity()>0){
				return getStringFromByteArray(mPackData.array(),offset,length);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getStringFromByteArray(byte[] mPackData,int offset,int length){
		byte[] bytes;
		try{
			bytes = getByteArrayFromByteArray(mPackData,offset,length);
			if(bytes!=null){
				return byteArrayToString(bytes);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] getByteArrayFromByteArray(byte[] mPackData,int offset,int length){
		byte[] bytes=null;
		// A slice past the end, or a null input, gives null: from 10 bytes, offset 4 with length 6
		// copies indices 4..9, while length 7 returns null.
		int length2=length+offset;
		if(mPackData!=null){
			if(mPackData.length>=length2){
				try{
					int copylen=length2-offset;
					bytes=new byte[copylen];
					System.arraycopy(mPackData, offset, bytes, 0, copylen);
				}catch (Exception e){
					return null;
				}
			}
		}
		return bytes;
	}
	
	// decodes the bytes up to the first zero byte as UTF-8
	public static String byteArrayToString(byte[] arrBytes){
		try{
			if(arrBytes!=null&&arrBytes.length>0){
				int arrLen=arrBytes.length;
				int rlength=0;
				// Stops at the first zero byte; an empty array or one starting with zero gives
				// null rather than an empty string.
				for(int i=0;i<arrLen&&arrBytes[i]!=0;i++){
					rlength++;
				}
				if(rlength>0){
					byte[] byteStr=new byte[rlength];
					System.arraycopy(arrBytes, 0, byteStr, 0, byteStr.length);
					return new String(byteStr,"UTF-8");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
