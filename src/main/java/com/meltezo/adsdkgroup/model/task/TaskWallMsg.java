/*
 * Gson model of the taskWallMsg config: two parallel lists of text, user names and amounts.
 */
package com.meltezo.adsdkgroup.model.task;

import java.util.List;

/**
 * Recent withdrawals for the scrolling messages: user names and amounts in yuan.
 */
public class TaskWallMsg {
    public List<String> nameList;
    public List<String> valueList;
}
