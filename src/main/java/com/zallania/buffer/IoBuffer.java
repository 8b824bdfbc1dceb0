package com.zallania.buffer;

public class IoBuffer {
}
