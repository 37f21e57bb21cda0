// Stand-in of a configuration of a management server's service; the plug-in only hands it on.
package com.vmware.vim.binding.sca.configuration;

public class Configuration {
}
