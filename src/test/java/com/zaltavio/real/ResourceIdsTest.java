/*
 * Checks by reflection that every public field of the three ResourceIds groups holds a real
 * resource number. That resource's entry name must equal the field's name, and its type must be
 * the one paired with the group.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;

import java.lang.reflect.Field;

import cn.cs.callme.ResourceIds;

public class ResourceIdsTest extends AppTestBase {

    @Test
    public void fixedNumbersNameTheAppsResources() throws Exception {
        Resources resources = app().getResources();
        Class<?>[] groups = {ResourceIds.ViewIds.class, ResourceIds.LayoutIds.class, ResourceIds.ColorIds.class};
        // Kept in the same order as groups, index for index.
        String[] types = {"id", "layout", "color"};
        for (int i = 0; i < types.length; i++) {
            for (Field field : groups[i].getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                assertEquals(field.getName(), types[i], resources.getResourceTypeName(id));
            }
        }
    }
}
