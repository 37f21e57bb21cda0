package com.vmware.vsphere.client.advancedsettings;

import com.vmware.vim.binding.vim.option.BoolOption;
import com.vmware.vim.binding.vim.option.FloatOption;
import com.vmware.vim.binding.vim.option.IntOption;
import com.vmware.vim.binding.vim.option.LongOption;
import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionType;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.option.StringOption;
import com.vmware.vise.metadata.PropertyDescriptor;

import java.util.Map;

/**
 * Helpers for server settings: lookups by key, ignoring case, and conversions between setting
 * values, their definitions and metadata.
 */
public class AdvancedSettingsUtil {

   private static final String TYPE_INT = "int";
   private static final String TYPE_LONG = "long";
   private static final String TYPE_BOOLEAN = "boolean";
   private static final String TYPE_FLOAT = "float";
   private static final String TYPE_STRING = "string";

   /**
    * The value whose key equals key ignoring case, or null.
    */
   public static OptionValue findOptionValue(OptionValue[] values, String key) {
      if (values != null) {
         for (OptionValue value : values) {
            if (value.key.equalsIgnoreCase(key)) {
               return value;
            }
         }
      }
      return null;
   }

   /**
    * The definition whose key equals key ignoring case, or null.
    */
   public static OptionDef findOptionDef(OptionDef[] definitions, String key) {
      if (definitions != null) {
         for (OptionDef definition : definitions) {
            if (definition.key.equalsIgnoreCase(key)) {
               return definition;
            }
         }
      }
      return null;
   }

   /**
    * An editable string definition for a setting that the server does not define.
    */
   public static OptionDef createDefaultOptionDef(String key) {
      OptionDef definition = new OptionDef();
      definition.key = key;
      definition.label = key;
      definition.optionType = new StringOption();
      return definition;
   }

   /**
    * One value per entry of the change set; a null value asks for the setting's default.
    */
   public static OptionValue[] convertOptionMapToOptionValues(Map<String, Object> changeSet) {
      OptionValue[] values = new OptionValue[changeSet.size()];
      int index = 0;
      for (Map.Entry<String, Object> change : changeSet.entrySet()) {
         values[index] = new OptionValue();
         values[index].key = change.getKey();
         values[index].value = change.getValue();
         index++;
      }
      return values;
   }

   /**
    * Converts each value to the type that its definition declares, for example "30" to 30 for an
    * integer option. A value without a definition, or a null value, stays as it is.
    */
   public static OptionValue[] transformAdvancedSettingsValueTypes(OptionValue[] values,
         OptionDef[] definitions) {
      for (OptionValue value : values) {
         OptionDef definition = findOptionDef(definitions, value.key);
         if (definition != null && value.value != null) {
            value.value = convertValue(value.value.toString(), definition.optionType);
         }
      }
      return values;
   }

   /**
    * Metadata of a setting, named by its key and titled by the key or else its label. It is
    * editable only when allowEdit is set and the option is not read-only.
    */
   public static PropertyDescriptor createMetadataFromOptionDef(OptionDef definition,
         Boolean allowEdit, boolean useKeyAsTitle) {
      PropertyDescriptor descriptor = new PropertyDescriptor();
      descriptor.name = definition.key;
      descriptor.title = useKeyAsTitle ? definition.key : definition.label;
      descriptor.type = getTypeName(definition.optionType);
      descriptor.editable = Boolean.TRUE.equals(allowEdit)
            && !definition.optionType.valueIsReadonly;
      return descriptor;
   }

   private static Object convertValue(String text, OptionType optionType) {
      switch (getTypeName(optionType)) {
         case TYPE_INT:
            return Integer.valueOf(text);
         case TYPE_LONG:
            return Long.valueOf(text);
         case TYPE_BOOLEAN:
            return Boolean.valueOf(text);
         case TYPE_FLOAT:
            return Float.valueOf(text);
         default:
            return text;
      }
   }

   private static String getTypeName(OptionType optionType) {
      if (optionType instanceof IntOption) {
         return TYPE_INT;
      } else if (optionType instanceof LongOption) {
         return TYPE_LONG;
      } else if (optionType instanceof BoolOption) {
         return TYPE_BOOLEAN;
      } else if (optionType instanceof FloatOption) {
         return TYPE_FLOAT;
      }
      return TYPE_STRING;
   }
}
