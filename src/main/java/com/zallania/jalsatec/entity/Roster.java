package com.zallania.jalsatec.entity;

public class Roster {
}
