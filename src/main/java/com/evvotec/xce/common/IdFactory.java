/*
 * Groups integer tokens from standard input into batches for a Handler.
 */
package com.evvotec.xce.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** 
 * 读取STDIN中按行生产的id, 一次读取一批ID， 将此ID传送给Handler 处理
 */
public class IdFactory {
  private Handler handler;
  private int batchSize;

	IdFactory(Handler handler, int batchSize) {
    this.handler = handler;
    this.batchSize = batchSize;
  }

	void start() {
    List<Integer> ids = new ArrayList<Integer>();
    Scanner in = new Scanner(System.in);
    while(in.hasNext()) {
      int id = in.nextInt();
      ids.add(id);
      // The handler gets the same list object that is cleared right after, so it must not keep it.
      // A batchSize of 0 or less never equals a size of 1 or more, so every id then arrives in one
      // final batch.
      if (ids.size() == this.batchSize) {
        this.handler.handle(ids);
        ids.clear();
      }
    }
    if (!ids.isEmpty()) {
      this.handler.handle(ids);
    }

    in.close();
  }
}
