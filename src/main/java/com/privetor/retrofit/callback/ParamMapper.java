package com.privetor.retrofit.callback;

import java.util.Map;

/**
 * Implementations return the map to use in place of paramMap.
 */
public abstract interface ParamMapper
{
  /**
   * 功能描述: 提供参数映射，用于对参数加密或其他操作
   *
   * @param paramMap 请求参数
   * @return 映射后的参数
   */
  public abstract Map<String, String> transform(
      Map<String, String> paramMap);
}
