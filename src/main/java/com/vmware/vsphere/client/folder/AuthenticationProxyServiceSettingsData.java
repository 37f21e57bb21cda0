/*
 * Carries a service URI, a status string and its configuration entries as public fields.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.sca.configuration.Configuration;

public class AuthenticationProxyServiceSettingsData {

   public String serviceUri;

   public String status;

   public Configuration[] configurations;
}
