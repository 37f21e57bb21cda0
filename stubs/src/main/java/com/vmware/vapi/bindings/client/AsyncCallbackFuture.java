// Stand-in of the API gateway's future of an async call; the service completes it.
package com.vmware.vapi.bindings.client;

import java.util.concurrent.CompletableFuture;

public class AsyncCallbackFuture<T> extends CompletableFuture<T> {
}
