package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GPSEntity implements Serializable {


}
