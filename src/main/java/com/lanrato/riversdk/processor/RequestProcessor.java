package com.lanrato.riversdk.processor;

import java.util.Map;

/**
 * Post-processing of one encrypted request, chosen by its path.
 */
public interface RequestProcessor {

    /**
     * @param originalParams the plain request params
     * @param outParams      the params that are sent (common params + encrypted "params")
     */
    void process(Map<String, String> originalParams, Map<String, String> outParams);
}
