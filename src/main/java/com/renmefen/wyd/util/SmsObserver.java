/*
 * Empty class that declares no fields or methods and relies on the default constructor.
 */
package com.renmefen.wyd.util;

public class SmsObserver
{
}
