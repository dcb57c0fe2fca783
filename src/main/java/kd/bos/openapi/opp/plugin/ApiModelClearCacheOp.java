/*
 * Clears caches for API service records (entity openapi_apilist) when they are deleted or saved,
 * and on delete also removes their rows in dependent tables. onAddValidators runs first for a
 * delete and removes the dependent rows of each record in a new transaction.
 * beginOperationTransaction runs while the old row is still in the database, so it can read the
 * stored urlformat and drop the caches keyed by it. endOperationTransaction then works from the
 * entity's current values. On save it drops and rebuilds the url and uri caches, and on delete it
 * removes the id-keyed uri mapping. The methods share no fields, only the external caches.
 */
package kd.bos.openapi.opp.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.util.ApiUriModelCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtils;
import kd.bos.openapi.common.constant.ApiConstant;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 删除服务模型时，清空本地缓存和分布式缓存
 */
public class ApiModelClearCacheOp extends AbstractOperationServicePlugIn {

    /**
     * Dependent rows are removed here, before the operation transaction begins. The operate type
     * is read only from the first validator, so with an empty validator list nothing is removed.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<AbstractValidator> validators = e.getValidators();
        if (CollectionUtil.isNotEmpty(validators)) {
            String operateType = validators.get(0).getOperateType();
            if ("delete".equals(operateType)) {
                if (dataEntities != null) {
                    for (DynamicObject dataEntity : dataEntities) {
                        // The id is passed as a string and converted in removeApiDependences,
                        // which skips ids that are not positive.
                        removeApiDependences(dataEntity.getString("id"));
                    }
                }
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty entity array leaves every cache untouched.
        if (CollectionUtil.isEmpty(dataEntities)) {
            return;
        }
        String operationKey = e.getOperationKey();
        if ("delete".equals(operationKey)) {
            //在服务模型删除时直接删除所有服务模型的缓存
            LocalCacheUtil.clear(OpenApiData.class);
            //主动清除启用的的apiid的缓存
            LocalCacheUtil.clear("apiserviceId");
            // The ids are collected so that all deleted rows are loaded in one query. This runs
            // before the delete is written, so their urlformat can still be read.
            List<Long> idList = new ArrayList<>(dataEntities.length);
            for (DynamicObject entity : dataEntities) {
                idList.add(entity.getLong("id"));
            }
            QFilter qFilter = new QFilter("id", "in", idList);
            // For example, deleting ids 101 and 102 loads both stored urls, and each url's model
            // cache entry and ACL entry is removed.
            DynamicObject[] apiModels = BusinessDataServiceHelper.load("openapi_apilist", "urlformat", qFilter.toArray());
            if (null != apiModels && apiModels.length > 0) {
                for (DynamicObject apiModel : apiModels) {
                    ApiUriModelCacheUtil.removeApiModelCache(apiModel.getString("urlformat"));
                    ApilAclManager.removeApiAclModel(apiModel.getString("urlformat"));
                }
            }
        } else if ("save".equals(operationKey)) {
            // This flag is shared across all entities. If any saved record changed allowguest, the
            // account cache is removed once, after the loop.
            boolean isChangeAllowGuest = false;
            for (DynamicObject entity : dataEntities) {
                // The break below ends only the property scan. The field-name and url cache
                // clearing still runs for every entity.
                Iterable<IDataEntityProperty> props = entity.getDataEntityState().getBizChangedProperties();
                for (IDataEntityProperty prop : props) {
                    if (prop.getName().equals("allowguest")) {
                        isChangeAllowGuest = true;
                        break;
                    }
                }
                //服务模型修改时清除登记model缓存字段缓存
                LocalCacheUtil.clear("ApiObjectFieldName_" + entity.getLong("id"));
                //如果urlformat有更新,则清除以前的缓存
                long id = entity.getLong("id");
                // The stored row is read before the save writes, so dburl is the old value. For a
                // new record no row exists, api is null and nothing is removed.
                DynamicObject api = QueryServiceHelper.queryOne("openapi_apilist", "urlformat", new QFilter("id", "=", id).toArray());
                if (api != null) {
                    String dburl = api.getString("urlformat");
                    //如果数据库中查出来的urlformat和单据中的urlformat不一样,则把数据库中的缓存删除
                    if (!entity.getString("urlformat").equals(dburl)) {
                        //清除apiModel缓存
                        ApiUriModelCacheUtil.removeApiModelCache(dburl);
                        //清除urlformat缓存
                        ApilAclManager.removeApiAclModel(dburl);
                    }
                }
            }
            // 允许匿名访问变更时，清除当前账套的本地缓存
            if (isChangeAllowGuest) {
                // This removes the local cache of the whole current account, not only the saved
                // records' entries.
                LocalCacheUtils.remove(RequestContext.get().getAccountId());
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (CollectionUtil.isEmpty(dataEntities)) {
            return;
        }
        String operationKey = e.getOperationKey();
        if ("save".equals(operationKey)) {
            for (DynamicObject entity : dataEntities) {
                // The entity now holds the saved urlformat. Its entries are removed even when the
                // url did not change, so a stale entry under an unchanged url is also dropped
                // before the uri mapping is set again.
                ApiUriModelCacheUtil.removeApiModelCache(entity.getString("urlformat"));
                ApilAclManager.removeApiAclModel(entity.getString("urlformat"));
                //服务模型保存 添加uri和url的缓存key
                ApiUriModelCacheUtil.removeAndSetApiUriModelCache(entity.getString("id"), entity.getString("urlformat"));
            }
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject entity : dataEntities) {
                // Only the id-keyed uri mapping is removed here, because the url-keyed entries
                // were already cleared in beginOperationTransaction.
                ApiUriModelCacheUtil.removeApiUriModelCache(entity.getString("id"));
            }
        }
    }

    private void removeApiDependences(String id) {
        long apiId = DataUtil.l(id);
        // For example, an id of "0" or one that converts to a negative value returns without
        // touching any table.
        if (apiId <= 0) {
            return;
        }
        // The statements run in a transaction of their own, separate from the operation
        // transaction.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                String sql;
                SqlParameter[] params;
                sql = "DELETE from t_open_3rdappsapis where fapiserviceid=?";
                // 服务资源ID
                params = new SqlParameter[]{new SqlParameter(":Fapiserviceid", Types.BIGINT, apiId)};
                DB.execute(DBRoute.basedata, sql, params);

                sql = "DELETE from t_open_3rdapps_encryptapi where fapiid=?";
                // 服务资源ID
                params = new SqlParameter[]{new SqlParameter(":Fapiid", Types.BIGINT, apiId)};
                DB.execute(DBRoute.basedata, sql, params);

                // 统计数据保留，将服务资源ID置为负数
                sql = "Update t_openapi_statdata_sum set fapiid= ? where ftype<=2 and fapiid = ?";
                // The two values bind in order: the first to SET and the second to WHERE. For
                // example, apiId 123 turns matching rows into fapiid -123, which keeps the totals
                // but detaches them from the deleted id.
                SqlParameter[] paramsForStatdata = new SqlParameter[]{new SqlParameter(":Fapiid", Types.BIGINT, -apiId),
                        new SqlParameter(":Fapiid", Types.BIGINT, apiId)};
                DB.execute(DBRoute.basedata, sql, paramsForStatdata);

                sql = "DELETE from t_open_rule_config_detail where fapiid=?";
                // 服务资源ID
                params = new SqlParameter[]{new SqlParameter(":Fapiid", Types.BIGINT, apiId)};
                DB.execute(DBRoute.basedata, sql, params);

                sql = "DELETE from t_openapi_callback where fapiid=?";
                // 服务资源ID
                params = new SqlParameter[]{new SqlParameter(":Fapiid", Types.BIGINT, apiId)};
                DB.execute(DBRoute.basedata, sql, params);
            } catch (Exception e) {
                // Any failing statement rolls back every delete and update in this transaction,
                // and the error is rethrown with the cause's message appended.
                handle.markRollback();
                throw new KDException(e, BosErrorCode.systemError, ApiConstant.OPERATIONFALSEMESSAGE + "：" + e.getMessage());
            }
        }
    }
}
