package com.zallania.jalsatec.interf;

public interface RecordListener {
}
