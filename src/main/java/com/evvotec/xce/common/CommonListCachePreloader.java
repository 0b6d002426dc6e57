/*
 * Loads cache contents for ids read from standard input: run starts an IdFactory with this object
 * as its handler, and each batch it delivers is expanded by the DataFactory into per-id lists,
 * each written through the adapter's createList.
 */
package com.evvotec.xce.common;

import java.util.List;
import java.util.Map;

public class CommonListCachePreloader implements Handler {
  private DataFactory datafactory;
  CommonListCacheAdapter adapter;

	public CommonListCachePreloader(DataFactory datafactory, CommonListCacheAdapter adapter) {
    this.datafactory = datafactory;
    this.adapter = adapter;
  }

  public void run(int batchSize) {
    IdFactory idfactory = new IdFactory(this, batchSize);
    idfactory.start();
  } 

  // 根据ID 获取需要存入到CommonLisCache 中的数据，并且根据需要进行相应的格式话操作
	@Override
	public void handle(List<Integer> ids) {
    if (ids != null) {
      Map<Integer, List<Integer>> res = this.datafactory.createData(ids);
      // 将data 存入CommonList Cache
      for (Map.Entry<Integer, List<Integer> > entry : res.entrySet()) {
        this.adapter.createList(entry.getKey(), entry.getValue());
      }
    }
  }
}
