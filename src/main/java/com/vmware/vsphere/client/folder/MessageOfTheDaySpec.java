/*
 * Carries the text of a message of the day.
 */
package com.vmware.vsphere.client.folder;

public class MessageOfTheDaySpec {

   public String message;
}
