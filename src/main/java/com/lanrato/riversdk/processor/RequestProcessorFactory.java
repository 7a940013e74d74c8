package com.lanrato.riversdk.processor;

/**
 * Creates the request processor registered under a key.
 */
public class RequestProcessorFactory {

    public interface ProcessorKeys {
        String PURCHASE_CALLBACK_PROCESSER = "PURCHASE_CALLBACK_PROCESSER";
    }

    /**
     * @return a new processor, or null for a null or unknown key
     */
    public static RequestProcessor create(String processorKey) {
        if (ProcessorKeys.PURCHASE_CALLBACK_PROCESSER.equals(processorKey)) {
            return new PurchaseCallbackProcessor();
        }
        return null;
    }
}
