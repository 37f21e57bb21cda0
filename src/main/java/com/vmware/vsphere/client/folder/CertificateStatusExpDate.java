/*
 * Pairs a certificate status with its expiry as display text, raw Date and seconds remaining.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vsphere.client.folder.keyServers.KmipServerInfo;

import java.util.Date;

public class CertificateStatusExpDate {
   public KmipServerInfo.CertStatus certStatus = KmipServerInfo.CertStatus.NA;

   public String expirationDate;

   public Date expirationDateRaw;

   public Integer secondsBeforeExpire;
}
