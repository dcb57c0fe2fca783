package kd.bos.openapi.common.model;

/** OpenAPI data; its class names the local cache of the service models. */
public class OpenApiData {
}
