package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Teacher implements Serializable {


}
