/*
 * Declares an empty bean class with no fields or methods.
 */
package com.dalvetor.kuosanyun.bean;

public class UserADBean
{
}
