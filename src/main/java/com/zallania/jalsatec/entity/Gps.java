package com.zallania.jalsatec.entity;

public class Gps {
}
