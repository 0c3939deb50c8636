/*
 * Converts between a set of selected strings and an int bitmask, where bit i stands for the
 * element at index i of the list given to the constructor. Order in that list therefore fixes the
 * meaning of each bit. Only indices 0 to 31 fit in the int.
 */
package su.obvaza.binding;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.util.ObjectUtils;

public class BitMaskToSetConverter implements Converter<Set<String>, Integer>
{
    private final List<String> values;

    public BitMaskToSetConverter(List<String> values)
    {
        this.values = values;
    }

    @Override
    public Result<Integer> convertToModel(Set<String> value, ValueContext context)
    {
        // An AtomicInteger is used only because the lambda below cannot reassign a local int; for
        // values [a, b, c] and the set {a, c}, it ends up holding 1 | 4 = 5.
        AtomicInteger result = new AtomicInteger(0);
        value.forEach(o -> result.set(result.get() | 1 << values.indexOf(o)));
        return Result.ok(result.intValue());
    }

    @Override
    public Set<String> convertToPresentation(Integer value, ValueContext context)
    {
        // A null Integer yields an empty set; any non-null mask, including 0, goes through the
        // filter, and 0 simply matches nothing.
        if (!ObjectUtils.isEmpty(value))
        {
            // An element is kept when its bit is non-zero; the mask 5 over [a, b, c] gives {a, c}.
            // The result is an unordered set, unlike the empty LinkedHashSet below.
            return values.stream().filter(element -> BooleanUtils.toBooleanObject(value & 1 << values.indexOf(element))).collect(Collectors.toSet());
        }
        return new LinkedHashSet<>();
    }
}
