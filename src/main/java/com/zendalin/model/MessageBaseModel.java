package com.zendalin.model;

/**
 * 消息基类model
 */
public class MessageBaseModel implements BaseType{
	
}
