/*
 * Public-field holder for a changeset of settings keyed by name, plus host verification data and
 * historical intervals.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.HistoricalInterval;

import java.util.Map;

public class VcServerSettingsConfigSpec {
   public Map<String, Object> vcServerSettingsChangeset;
   public HostVerificationData[] hostVerificationData;
   public HistoricalInterval[] historicalIntervals;
}
