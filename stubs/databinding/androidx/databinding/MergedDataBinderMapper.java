// Stands in for the AndroidX data-binding runtime (androidx.databinding:databinding-runtime, not served here).
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** Asks each added mapper, and the mappers each one depends on, in turn. */
public class MergedDataBinderMapper extends DataBinderMapper {
    private final Set<Class<?>> existing = new HashSet<>();
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        if (existing.add(mapper.getClass())) {
            mappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return first(mapper -> mapper.getDataBinder(bindingComponent, view, layoutId));
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return first(mapper -> mapper.getDataBinder(bindingComponent, view, layoutId));
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = first(mapper -> {
            int found = mapper.getLayoutId(tag);
            return found == 0 ? null : found;
        });
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        return first(mapper -> mapper.convertBrIdToString(id));
    }

    /** The first answer that is not null, asking the mappers in turn. */
    private <T> T first(Function<DataBinderMapper, T> ask) {
        for (DataBinderMapper mapper : mappers) {
            T result = ask.apply(mapper);
            if (result != null) {
                return result;
            }
        }
        // Gives null once the added mappers give no answer; the library's merged mapper then loads
        // feature-module mappers registered by class name and asks again, which this stub cannot
        // register.
        return null;
    }
}
