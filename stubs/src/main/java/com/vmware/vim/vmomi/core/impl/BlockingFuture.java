// Stand-in of the management server API's future of an async call; the server completes it.
package com.vmware.vim.vmomi.core.impl;

import java.util.concurrent.CompletableFuture;

public class BlockingFuture<T> extends CompletableFuture<T> {
}
