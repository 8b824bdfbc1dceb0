package com.zallania.jalsatec.interfaces;

public class HttpDataResListener {
}
