package com.zallania.jalsatec.interfaces;

public interface LoadMemberXmlListener {
}
