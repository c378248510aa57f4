/*
 * Holds a name with a string value and reads that value back as text, boolean, int, long or
 * Integer. The typed setters store their argument as text, and the typed getters parse it,
 * replacing a missing or unparseable value with a default.
 */
package app.model;

import api.model.GenericModel;

public class PropertiesModel extends GenericModel {

    private String name, value;

    /**
     * @return string
     * @brief generic name of item field.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getString(){
        if(value == null) return "";
        else return value;
    }

    public boolean isValue() {
        // Only the text "true", in any letter case, gives true; "1" and "yes" give false.
        return getValue() != null && getValue().equalsIgnoreCase("true");
    }

    public boolean isValueNull(){
        return getValue() == null || getValue().trim().isEmpty();
    }

    public Integer getInteger(){
        if(getValue() == null) return null;
        else{
            try{
                return Integer.parseInt(getValue());
            }catch (Exception e){
                return null;
            }
        }
    }

    public int getInt(){
        if(getValue() == null) return 0;
        else{
            try{
                return Integer.parseInt(getValue());
            }catch (Exception e){
                return 0;
            }
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = ""+value;
    }

    public void setValue(long value) {
        this.value = ""+value;
    }

    public void setValue(Boolean value) {
        // A null Boolean leaves the previous value in place.
        if(value != null) this.value = value.toString();
    }

    @Override
    public String toString() {
        return "[" + getName() + "#" + getValue()  + "]";
    }

    public void setProperty(String name, String value) {
        setName(name);
        setValue(value);
    }

    public long getLong(){
        if(getValue() == null) return 0;
        else{
            try{
                return Long.parseLong(getValue());
            }catch (Exception e){
                return 0;
            }
        }
    }
}
