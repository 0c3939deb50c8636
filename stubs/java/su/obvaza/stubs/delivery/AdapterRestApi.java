package su.obvaza.stubs.delivery;

import java.util.List;

import lombok.RequiredArgsConstructor;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;

/**
 * Stand-in for the delivery manager's REST API of external gateway adapters ({@link IAdapterRestApi}) over the
 * in-process {@link DeliveryManager}.
 */
@RequiredArgsConstructor
public class AdapterRestApi implements IAdapterRestApi {

    private final DeliveryManager manager;

    @Override
    public List<VOAdapter> getEntities() {
        return manager.getAdapters();
    }

    @Override
    public VOAdapter getEntityById(Long id) {
        return manager.getAdapter(id);
    }

    @Override
    public void save(VOAdapter adapter) {
        manager.createAdapter(adapter);
    }

    @Override
    public void update(VOAdapter adapter) {
        manager.updateAdapter(adapter);
    }

    @Override
    public boolean isDeleteAllowed(Long id) {
        return manager.isAdapterFree(id);
    }

    @Override
    public void delete(Long id) {
        manager.deleteAdapter(id);
    }

    @Override
    public List<VOTemplateAdapter> getTemplateAdapterAll() {
        return manager.getTemplateAdapters();
    }

    @Override
    public List<VOAdapterVariable> getAdapterVariablesForTemplateAdapter(Long templateAdapterId) {
        return manager.getAdapterVariables(templateAdapterId);
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }
}
