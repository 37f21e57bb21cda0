package com.vmware.vsphere.client.folder.keyServers;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * A key server form. The password is used only when isPasswordChanged is set; trustedCert may be
 * null.
 */
public class KmipServerInfoSpec {
   public ManagedObjectReference vcReference;

   public String clusterName;

   public String name;

   public String address;

   public int port;

   public String username;

   public String proxyAddress;

   public Integer proxyPort;

   public boolean isPasswordChanged;

   public String password;

   public String trustedCert;
}
