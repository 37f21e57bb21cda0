/*
 * Serves diagnostic log data for a Folder or HostSystem through the DiagnosticManager that
 * FolderUtils resolves from the reference. It offers three reads: the descriptors of available
 * logs, a window of lines from one log, and a log's total line count. The line window is gathered
 * with repeated browse calls, because one call may return fewer lines than asked for. The log is
 * identified by a file key, and line offsets start at 1.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.DiagnosticManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vsphere.client.folder.AsciiFileContentSpec;
import com.vmware.vsphere.client.folder.FolderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VCenterLogProvider implements PropertyProviderBean {
    // Logger
    private static final Log _logger = LogFactory.getLog(VCenterLogProvider.class);
    private static final String ERROR_INVALID_LOG_REQUEST = "error.invalidLogRequest";

   @type(value="Folder,HostSystem")
   public DiagnosticManager.LogDescriptor[] getLogDescriptors(ManagedObjectReference folderRef)
         throws Exception {
      return FolderUtils.getDiagnosticManager(folderRef).queryDescriptions(null);
   }

   @type(value="Folder,HostSystem")
   public String[] getLogFileContent(ManagedObjectReference folderRef, 
                                     AsciiFileContentSpec spec) throws Exception {
      // validation
      String fileKey = spec.fileKey;
      int lineOffset = spec.lineOffset;
      int lineCount = spec.lineCount;

      // Offsets start at 1, so an offset of 0 is rejected along with a null key or a non-positive
      // count; the spec is logged and a localized IllegalArgumentException is thrown.
      if (fileKey == null || lineOffset <= 0 || lineCount <= 0) {
         _logger.error("Invalid file content request: " + spec );
         throw new IllegalArgumentException(
               FolderUtils.getLocalizedString(ERROR_INVALID_LOG_REQUEST));
      }
      
      DiagnosticManager dm = FolderUtils.getDiagnosticManager(folderRef);
      DiagnosticManager.LogHeader header = null;
      Collection<String> lines = new ArrayList<String>(lineCount);

      // pump in data till we fill in the number of lines user requested or we reach
      // the end of file.
      while (true) { 
         header = dm.browse(null, fileKey, lineOffset, lineCount);

         // stop if the returned lines don't start at the requested offset
         if (lineOffset != header.lineStart)
             break;

         lineOffset = header.lineEnd + 1; // next line
         lineCount -= header.lineText.length;
         lines.addAll(Arrays.asList(header.lineText));
         
         // An empty batch means the end of the file, and stopping here keeps the loop from
         // repeating the same request forever.
         if (header.lineText.length <= 0 || lineCount <= 0)
            break;
      }

      // The result can hold fewer lines than requested when the file ends or the server's start
      // line does not match the requested offset.
      return lines.toArray(new String[lines.size()]);
   }
   
   @type(value="Folder,HostSystem")
   public int getLogFileLinesCount(ManagedObjectReference folderRef, String fileKey)
         throws Exception {
      // validation
      if (fileKey == null) {
         _logger.error("Invalid key file name: " + fileKey);
         String errorText = FolderUtils.getLocalizedString(ERROR_INVALID_LOG_REQUEST);
         throw new IllegalArgumentException(errorText);
      }
      // Get the DiagnosticManager and run browse with a huge line offset to get the total lines
      // count
      DiagnosticManager dm = FolderUtils.getDiagnosticManager(folderRef);
      // Requesting from the largest possible offset returns no text; the method takes the line
      // count from the lineStart that the server reports back.
      DiagnosticManager.LogHeader header = dm.browse(null, fileKey, Integer.MAX_VALUE, null);
      return header.lineStart;
   } 
}
