package kd.bos.openapi.base.dataservice;

/** The OpenAPI data service; its class names the module's log. */
public class OpenApiDataServiceImpl {
}
