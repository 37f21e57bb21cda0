/*
 * Exercises the log, log-bundle, session and message-of-the-day providers against the server
 * seeded through PluginTestSupport. Each test seeds the server, calls a provider, then checks the
 * returned data, the server state or the OperationResult. Read providers throw on invalid input,
 * while the mutation providers shown report failure through OperationResult.error together with a
 * false result or a null task.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.vim.DiagnosticManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vsphere.client.folder.impl.LogMutationProvider;
import com.vmware.vsphere.client.folder.impl.MessageOfTheDayMutationProvider;
import com.vmware.vsphere.client.folder.impl.VCenterLogProvider;
import com.vmware.vsphere.client.folder.impl.VCenterSessionMutationProvider;
import com.vmware.vsphere.client.folder.impl.VCenterSessionProvider;

import org.junit.Test;

/**
 * Log browsing, log bundles, sessions, session termination and the message of the day.
 */
public class LogAndSessionJobsTest extends PluginTestSupport {

   /**
    * One message for every rejected log request, whichever field makes it invalid.
    */
   private static final String INVALID_LOG_REQUEST = "The log file request is not valid.";

   @Test
   public void browsesLogsThroughRootFolderOrHost() throws Exception {
      VCenterLogProvider logs = provider(VCenterLogProvider.class);
      // Seven lines, so a requested window can run past the end of the log.
      server.addLog("vpxd", "vpxd.log", "l1", "l2", "l3", "l4", "l5", "l6", "l7");
      // The limit is set below the 5-line window requested later, so getting the full window back
      // shows the provider gathers lines beyond one limited read.
      server.browseLineLimit = 2;
      ManagedObjectReference host = server.addHost(root, "h", "AA");

      // Descriptors are read the same way through the root folder and through a host.
      for (ManagedObjectReference ref : new ManagedObjectReference[] { root, host }) {
         DiagnosticManager.LogDescriptor[] descriptors = logs.getLogDescriptors(ref);
         assertEquals("vpxd.log", descriptors[0].fileName);
      }
      assertEquals(7, logs.getLogFileLinesCount(root, "vpxd"));
      // lineOffset counts from 1: offset 2 with count 5 gives l2 through l6.
      assertArrayEquals(new String[] { "l2", "l3", "l4", "l5", "l6" },
            logs.getLogFileContent(root, window("vpxd", 2, 5)));
      assertArrayEquals(new String[] { "l6", "l7" },
            logs.getLogFileContent(host, window("vpxd", 6, 10)));
   }

   @Test
   public void refusesInvalidLogRequests() throws Exception {
      VCenterLogProvider logs = provider(VCenterLogProvider.class);
      server.addLog("vpxd", "vpxd.log", "l1");
      // Each spec breaks one rule: a null file key, offset 0 when offsets start at 1, and a count
      // of 0.
      AsciiFileContentSpec[] invalid = { window(null, 1, 1), window("vpxd", 0, 1),
            window("vpxd", 1, 0) };
      for (AsciiFileContentSpec spec : invalid) {
         assertEquals(INVALID_LOG_REQUEST, assertThrows(IllegalArgumentException.class,
               () -> logs.getLogFileContent(root, spec)).getMessage());
      }
      assertEquals(INVALID_LOG_REQUEST, assertThrows(IllegalArgumentException.class,
            () -> logs.getLogFileLinesCount(root, null)).getMessage());
      ManagedObjectReference folder = server.addFolder(root, "f");
      // A folder is neither the root folder nor a host, so descriptor lookup is refused.
      assertEquals("The object is neither the root folder nor a host of a connected server.",
            assertThrows(RuntimeException.class, () -> logs.getLogDescriptors(folder)).getMessage());
   }

   @Test
   public void generatesLogBundles() {
      LogMutationProvider bundles = provider(LogMutationProvider.class);
      ManagedObjectReference host = server.addHost(root, "h", "AA");
      VcLogBundleGenerationSpec spec = new VcLogBundleGenerationSpec();
      spec.includeVcLogs = true;
      spec.hostReferences = new ManagedObjectReference[] { host };
      // With includeVcLogs the result lists the server bundle first, named by the server guid,
      // then one bundle per host named by the host reference value.
      OperationResult result = bundles.apply(root, spec);
      assertArrayEquals(new String[] { server.url + "/bundles/guid-1.tgz",
            server.url + "/bundles/" + host.getValue() + ".tgz" },
            (String[]) taskInfo(result.task).result);

      // A VM among the host references fails apply before any task exists: task is null and error
      // holds a MethodFault.
      spec.hostReferences = new ManagedObjectReference[] { server.addVm(root, "not a host") };
      result = bundles.apply(root, spec);
      assertNull(result.task);
      assertTrue(result.error instanceof MethodFault);
   }

   @Test
   public void listsSessionsAndTerminatesThem() throws Exception {
      server.addSession("s1", "alice");
      server.addSession("s2", "bob");
      server.addSession("s3", "carol");
      // Marks s1 as the caller's own session, which getCurrentSessionId returns.
      server.currentSessionKey = "s1";
      VCenterSessionProvider sessions = provider(VCenterSessionProvider.class);
      assertEquals(3, sessions.getVcUserSessions(root).length);
      assertEquals("s1", sessions.getCurrentSessionId(root));

      VCenterSessionMutationProvider terminator = provider(VCenterSessionMutationProvider.class);
      // Ending s2 and s3 succeeds and leaves only alice's session.
      assertEquals(true, terminator.apply(root, terminationSpec("s2", "s3")).result);
      UserSession[] left = sessions.getVcUserSessions(root);
      assertEquals(1, left.length);
      assertEquals("alice", left[0].userName);

      // The batch includes the unknown key s9, so the request fails with a MethodFault, and s1,
      // though named in it, is still listed afterwards.
      OperationResult unknown = terminator.apply(root, terminationSpec("s1", "s9"));
      assertEquals(false, unknown.result);
      assertTrue(unknown.error instanceof MethodFault);
      assertEquals(1, sessions.getVcUserSessions(root).length);
   }

   @Test
   public void setsAndReadsMessageOfTheDay() throws Exception {
      MessageOfTheDayMutationProvider messages = provider(MessageOfTheDayMutationProvider.class);
      MessageOfTheDaySpec spec = new MessageOfTheDaySpec();
      spec.message = "Maintenance at noon";
      assertEquals(true, messages.apply(root, spec).result);
      assertEquals("Maintenance at noon", provider(VCenterSessionProvider.class).getMessageOfTheDay(root));

      // A connection error on the server makes the next apply report false with a MethodFault
      // error instead of throwing.
      server.connectionErrorCode = "cannotConnect";
      OperationResult result = messages.apply(root, spec);
      assertEquals(false, result.result);
      assertTrue(result.error instanceof MethodFault);
   }

   /**
    * Builds a log request for a lineOffset counted from 1 and a number of lines.
    */
   private static AsciiFileContentSpec window(String fileKey, int lineOffset, int lineCount) {
      AsciiFileContentSpec spec = new AsciiFileContentSpec();
      spec.fileKey = fileKey;
      spec.lineOffset = lineOffset;
      spec.lineCount = lineCount;
      return spec;
   }

   /**
    * Wraps session keys into one termination request.
    */
   private static VcSessionTerminationSpec terminationSpec(String... keys) {
      VcSessionTerminationSpec spec = new VcSessionTerminationSpec();
      spec.userSessionId = keys;
      return spec;
   }
}
