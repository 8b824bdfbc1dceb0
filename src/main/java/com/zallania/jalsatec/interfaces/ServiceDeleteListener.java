package com.zallania.jalsatec.interfaces;

public interface ServiceDeleteListener {
}
