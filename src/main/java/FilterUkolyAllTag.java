/**
 * Empty marker type; FilterUkolyAll's public constructor takes one, and UkolyList passes null.
 */
class FilterUkolyAllTag
{
}
